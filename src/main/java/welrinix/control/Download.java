package welrinix.control;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import welrinix.BoardUtil;
import welrinix.DataMan;
import welrinix.DesignConfig;

/**
 * Streams a file uploaded to a board and then increments its download count. The servlet overrides
 * service, so every HTTP method is handled the same way.
 */
public class Download extends HttpServlet {
    public Download() {
        super();
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PageContext pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
                "/WelriNix/View/error.jsp", true, 8 * 1024, true);

        DesignConfig designConfig = null;
        DataMan dataMan = null;
        ServletContext application = getServletContext();

        try {
            String dbTable = request.getParameter("dbTable");
            designConfig = new DesignConfig();
            designConfig.init(application, dbTable);

            dataMan = new DataMan();
            dataMan.startDataMan(pageContext, dbTable);

            // The container has already decoded the name. It is used as it is for the disk lookup
            // and the count. The header gets it encoded again.
            String fileName = BoardUtil.toKor(request.getParameter("fileName"));
            String userAgent = request.getHeader("User-Agent");

            // 경로가 포함된 파일 이름은 업로드 디렉토리 밖을 가리킬 수 있으므로 거부
            if (!new File(fileName).getName().equals(fileName)) {
                throw new ServletException("잘못된 파일 이름입니다.");
            }

            // The name is resolved directly under the board's upload directory.
            File file = new File(application.getRealPath(designConfig.getUploadPath()), fileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

            // The header is set once the file is open, so a refused or missing file still shows the
            // error page. User agents reporting "MSIE 5.5" get the header without the "attachment"
            // token. All others are told to download.
            if ((userAgent != null) && (userAgent.indexOf("MSIE 5.5") > -1)) { // MS IE 5.5
                response.setHeader("Content-Disposition",
                    "filename=" + URLEncoder.encode(fileName) + ";");
            } else { // 타 브라우저
                response.setHeader("Content-Disposition",
                    "attachment;filename=" + URLEncoder.encode(fileName) + ";");
            }
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream());
            int readByte = 0;

            try {
                // Bytes are copied one at a time; the buffers keep the underlying reads and writes
                // in larger chunks.
                while ((readByte = bufferedInputStream.read()) != -1) {
                    bufferedOutputStream.write(readByte);
                }
            } catch (IOException ex) {
                throw new ServletException(ex.getMessage());
            } finally {
                // Both streams are closed whether or not the copy failed. The file is closed first,
                // so a failing flush or close of the response still closes it.
                bufferedInputStream.close();
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }

            // The count rises only after a complete copy; a failed copy skips it.
            dataMan.increaseDownCount(fileName);
        } catch (Exception ex) {
            pageContext.handlePageException(ex);
        } finally {
            if (dataMan != null) {
                dataMan.endDataMan();
            }
            JspFactory.getDefaultFactory().releasePageContext(pageContext);
        }
    }
}
