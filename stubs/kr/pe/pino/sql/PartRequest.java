/*
 * Stand-in for the outside multipart reader kr.pe.pino.sql.PartRequest, which is not available.
 * It holds only the members the board calls and hands the parsing on to commons-fileupload:
 * the constructor reads the whole multipart request, text fields are decoded as EUC-KR (the
 * charset of the board's pages), and upload stores the file field "file1" under its own name.
 */
package kr.pe.pino.sql;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class PartRequest {
  private static final String CHARSET = "EUC-KR";
  private static final String FILE_FIELD = "file1";

  private final Map<String, String> parameters = new HashMap<String, String>();
  private FileItem file;
  private long maxUploadLength = -1;
  private String upFileName;

  public PartRequest(HttpServletRequest request) throws IOException, ServletException {
    ServletFileUpload parser = new ServletFileUpload(new DiskFileItemFactory());
    parser.setHeaderEncoding(CHARSET);
    try {
      for (FileItem item : parser.parseRequest(request)) {
        if (!item.isFormField()) {
          if (item.getFieldName().equals(FILE_FIELD) && item.getName() != null && item.getName().length() > 0) {
            file = item;
          }
        } else if (!parameters.containsKey(item.getFieldName())) {
          parameters.put(item.getFieldName(), item.getString(CHARSET));
        }
      }
    } catch (FileUploadException e) {
      throw new ServletException(e.getMessage());
    }
  }

  public String getParameter(String name) {
    return parameters.get(name);
  }

  public void setMaxUploadLength(long maxUploadLength) {
    this.maxUploadLength = maxUploadLength;
  }

  public void upload(String savePath) throws Exception {
    if (file == null) {
      return;
    }
    if (maxUploadLength >= 0 && file.getSize() > maxUploadLength) {
      throw new ServletException("업로드 파일은 " + maxUploadLength + " 바이트를 넘을 수 없습니다.");
    }
    String name = new File(file.getName().replace('\\', '/')).getName();
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String extension = dot > 0 ? name.substring(dot) : "";
    File target = new File(savePath, name);
    for (int i = 1; target.exists(); i++) {
      target = new File(savePath, base + "_" + i + extension);
    }
    file.write(target);
    upFileName = target.getName();
  }

  public String getUpFileName() {
    return upFileName;
  }
}
