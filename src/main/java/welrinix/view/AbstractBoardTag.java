/*
 * Base for board view tags. setPageContext reads dbTable from the request, loads the board and
 * design settings, opens a DataMan and derives the image, list and write URLs. It then asks the
 * subclass through initTag for the Record to show, and closes the DataMan again. The public
 * getters build HTML fragments or plain text from that record and those URLs, so setPageContext
 * must run first; the record-based getters throw NullPointerException if initTag returned null.
 */
package welrinix.view;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

import welrinix.BoardConfig;
import welrinix.DataMan;
import welrinix.DesignConfig;
import welrinix.Record;

public abstract class AbstractBoardTag {
  protected ServletContext application;
  protected BoardConfig boardConfig;
  protected DesignConfig designConfig;
  protected DataMan dataMan;
  /**
   * Returned by startDataMan; a subclass can use it inside initTag, which runs before endDataMan
   * is called.
   */
  protected Connection con;

  protected Record record;
  
  protected String dbTable;
  
  protected String imageUrl;
  protected String listUrl;
  protected String writeUrl;
  
  public void setPageContext(PageContext pageContext) throws ServletException, SQLException {
    ServletRequest request = pageContext.getRequest();
    
    application = pageContext.getServletContext();
    
    dbTable = request.getParameter("dbTable");

    boardConfig = BoardConfig.getDefault(application);
    // A fresh DesignConfig is built and initialised for this table on each call rather than taken
    // from boardConfig.
    designConfig = new DesignConfig();
    designConfig.init(pageContext.getServletContext(), dbTable);

    dataMan = new DataMan();
    con = dataMan.startDataMan(pageContext, dbTable);

    imageUrl = designConfig.getImageUrl();
    listUrl = designConfig.getBoardListUrl();
    // Joined with "&", so listUrl is expected to already contain a query string.
    writeUrl = listUrl + "&command=write";

    // The finally block calls endDataMan even when initTag throws; the exception still reaches the
    // caller, and record keeps its previous value.
    try {
      record = initTag(pageContext);
    } finally {
      dataMan.endDataMan();
    }
  }

  /**
   * Subclasses load and return the record to display while the DataMan opened in setPageContext is
   * still active.
   */
  protected abstract Record initTag(PageContext pageContext) throws ServletException;

  public String getAdminButton() {
    StringBuffer sb = new StringBuffer();

    sb.append("<A HREF=");
    sb.append(boardConfig.getServletUrl() + "WelriNix?command=admin");
    sb.append("><IMG SRC=");
    sb.append(imageUrl);
    sb.append("admin.gif BORDER=0 ALIGN=ABSMIDDLE ALT=\"게시판 관리\"></A>");

    return sb.toString();
  }

  public String getDesignButton() {
    StringBuffer sb = new StringBuffer();

    sb.append("<A HREF=");
    sb.append(boardConfig.getServletUrl() + "WelriNix?command=design&dbTable=");
    // String.valueOf turns a null table name into the text "null", so encode never receives null.
    sb.append(URLEncoder.encode(String.valueOf(dbTable)));
    sb.append("><IMG SRC=");
    sb.append(imageUrl);
    sb.append("design.gif BORDER=0 ALIGN=ABSMIDDLE ALT=\"디자인 관리\"></A>");
    
    return sb.toString();
  }

  public String getWriteButton() {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<A HREF=");
    sb.append(writeUrl);
    sb.append("><IMG SRC=");
    sb.append(imageUrl);
    sb.append("write.gif BORDER=0></A>");

    return sb.toString();
  }

  public String getListButton() {
    StringBuffer sb = new StringBuffer();

    sb.append("<A HREF=");
    sb.append(listUrl);
    sb.append("><IMG SRC=");
    sb.append(imageUrl);
    sb.append("list.gif BORDER=0></A>");

    return sb.toString();
  }

  public String getSmallListButton() {
    StringBuffer sb = new StringBuffer();

    sb.append("<A HREF=");
    sb.append(listUrl);
    sb.append("><IMG SRC=");
    sb.append(imageUrl);
    sb.append("small_list.gif BORDER=0></A>");

    return sb.toString();
  }

  public String getNumberView() {
    long virtualNumber = record.getVirtual();
    
    // A virtual number of -1 marks a notice, which is shown with the notice label instead of a
    // number.
    if (virtualNumber == -1) {
      return "공지";
    }

    return String.valueOf(virtualNumber);
  }

  public String getCategoryView() {
    return record.getCategory();
  }

  public String getSubjectView() {
    return record.getSubject();
  }

  public String getContentView() throws ServletException {
    return record.getContent();
  }

  /**
   * The icon is named after the record kind. With an attached file, the icon is wrapped in a
   * download link and its ALT text gives the escaped name and the size in kb; otherwise the ALT
   * text shows the bracketed number or the notice label.
   */
  public String getKindView() {
    StringBuffer sb = new StringBuffer();
    String type = record.getKind();
    String iconName = type + ".gif";
    
    if (record.getFileName() != null) {
      sb.append("<A HREF=");
      sb.append(designConfig.getBoardListUrl());
      sb.append("&command=download&fileName=");
      // URLEncoder.encode(String) uses the platform default encoding.
      sb.append(URLEncoder.encode(record.getFileName()));
      sb.append(">");
    }

    sb.append("<IMG SRC=");
    sb.append(imageUrl);
    sb.append("type_icon/");
    sb.append(iconName);
    sb.append(" BORDER=0 WIDTH=16 HEIGHT=16 ALIGN=ABSMIDDLE ALT=\"");

    if (record.getFileName() != null) {
      // Escaped because the name is placed inside the double-quoted ALT attribute.
      sb.append(escapeHtml(record.getFileName()));
      sb.append(" (" + getDownloadLengthView() + "kb)");
      sb.append(" 파일 다운받기");
    } else {
      sb.append("[");
      sb.append(record.getVirtual() == -1 ? "공지" : 
                String.valueOf(record.getVirtual()));
      sb.append("] 게시물");
    }

    sb.append("\">");

    if (record.getFileName() != null) {
      sb.append("</A>");
    }

    return sb.toString();
  }

  /**
   * Returns an empty string when there is no file; unlike getKindView, the size in the ALT text
   * has no kb suffix.
   */
  public String getDownloadView() {
    StringBuffer sb = new StringBuffer();
    String type = record.getKind();
    String iconName = type + ".gif";
    
    if (record.getFileName() != null) {
      sb.append("<A HREF=");
      sb.append(designConfig.getBoardListUrl());
      sb.append("&command=download&fileName=");
      sb.append(URLEncoder.encode(record.getFileName()));
      sb.append(">");

      sb.append("<IMG SRC=");
      sb.append(imageUrl);
      sb.append("type_icon/");
      sb.append(iconName);
      sb.append(" BORDER=0 WIDTH=16 HEIGHT=16 ALIGN=ABSMIDDLE ALT=\"");
      sb.append(escapeHtml(record.getFileName()));
      sb.append(" (" + getDownloadLengthView() + ")");
      sb.append("\"></A>");
    }

    return sb.toString();
  }

  public String getNamedDownloadView() {
    StringBuffer sb = new StringBuffer();
    String type = record.getKind();
    String iconName = type + ".gif";
    
    if (record.getFileName() != null) {
      sb.append("<A HREF=");
      sb.append(designConfig.getBoardListUrl());
      sb.append("&command=download&fileName=");
      sb.append(URLEncoder.encode(record.getFileName()));
      sb.append(">");

      sb.append("<IMG SRC=");
      sb.append(imageUrl);
      sb.append("type_icon/");
      sb.append(iconName);
      sb.append(" BORDER=0 WIDTH=16 HEIGHT=16 ALIGN=ABSMIDDLE> ");
      
      // Here the escaped name is visible link text after the icon rather than an ALT value.
      sb.append(escapeHtml(record.getFileName()));
      sb.append("</A>");
    }

    return sb.toString();
  }

  /**
   * Size is the file length divided by 1000 with integer truncation, so 2500 bytes gives "2".
   * File.length returns 0 for a missing file, and a null file name throws NullPointerException
   * from the File constructor.
   */
  public String getDownloadLengthView() {
    String uploadFilePath = application.
                  getRealPath(designConfig.getUploadPath());

    return String.valueOf(new File(uploadFilePath, record.getFileName()).length() / 1000);
  }

  public String getDownloadCountView() {
    StringBuffer sb = new StringBuffer();
    
    // Without a file the count is omitted and an empty string is returned.
    if (record.getFileName() != null) {
      sb.append("[");
      sb.append(record.getDownCount());
      sb.append("]");
    }

    return sb.toString();
  }

  public String getNameView() {
    return record.getName();
  }

  public String getEmailView() {
    return record.getEmail();
  }

  public String getDateView() {
    return record.getDate();
  }

  public String getUpTimeView() {
    return record.getUpTime();
  }

  public String getCountView() {
    return String.valueOf(record.getCount());
  }

  public String getPasswordView() {
    return record.getPassword();
  }

  public String getCommentCountView() {
    long comment = record.getComment();
    String commentS = "";
    // Zero comments gives an empty string; 3 gives "[3]".
    if (comment != 0)
      commentS = "[" + comment + "]";
    
    return commentS;
  }

  /**
   * Replaces the five HTML-special characters with entities, for example a"b<c becomes
   * a&quot;b&lt;c. A null argument throws NullPointerException, so callers check the file name
   * first.
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  protected abstract Record getCurrentRecord();
}
