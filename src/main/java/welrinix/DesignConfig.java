/*
 * Loads one board's design settings from a DESIGN.properties file under
 * /WelriNix/Boards/<dbTable>/ and exposes them as typed fields alongside the inherited Properties
 * map. init must run first: it resolves the file path, checks that the path stays inside the
 * boards directory, loads the file and copies each key into a field. Every setter updates both its
 * field and the matching property, so saveConfig writes current values back to the same file. The
 * Url getters join BoardConfig's board path or skins URL with dbTable and skinName, while the Path
 * getters build the same shapes from BoardConfig's skins path or with no board prefix.
 */
package welrinix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Extends Properties so load and store work on the object itself; the fields are copies taken by
 * init and kept in step by the setters.
 */
public class DesignConfig extends Properties {
  private ServletContext application;
  /**
   * Board-wide settings fetched in init; they supply the board path and the skin locations used by
   * the Url and Path getters.
   */
  private BoardConfig boardConfig;

  /**
   * Absolute path of DESIGN.properties, assigned in init only after the containment check passes;
   * saveConfig writes here, so it stays null until that point is reached.
   */
  private String configPropertiesPath;

  private String dbTable;
  private String boardPath;

  private String boardAdminName;
  private String boardAdminPassword;
  private String skinName;
  private String boardTitle;

  private String bgColor;
  private String tableOverBgColor;
  private String tableBgColor;
  private String tableUpColor;
  private String tableUpFontColor;
  private String newsBgColor;
  private String newsFontColor;
  private String tableLineColor;
  private String contentBgColor;
  private String contentFontColor;
  
  private String textAreaCols;
  private String textAreaRows;

  private String tableRowHeight;
  private String countInPage;
  private String tableWidth;
  private String cellPadding;
  private String cellSpacing;

  private String htmlStyle;
  private String htmlHeader;
  private String htmlFooter;

  /**
   * Parsed once in init with Integer.parseInt, so a missing or non-numeric maxUploadLength key
   * makes init fail.
   */
  private int maxUploadLength;


  public void init(ServletContext application, String dbTable)
        throws ServletException {
    this.application = application;
    this.dbTable = dbTable;

    boardConfig = BoardConfig.getDefault(application);
    // getRealPath returns null when the container cannot map the path to a file; in that case the
    // containment check below is skipped.
    String propertiesPath =
      application.getRealPath("/WelriNix/Boards/" + dbTable+"/"+"DESIGN.properties");
    String boardsPath = application.getRealPath("/WelriNix/Boards/");
    try {
      // Canonical paths resolve .. segments and links, so a dbTable such as ../x that lands
      // outside the boards directory is rejected with an IOException and reported like a missing
      // board.
      if (propertiesPath != null && boardsPath != null
          && !isInside(new File(boardsPath), new File(propertiesPath)))
        throw new IOException(propertiesPath);
      configPropertiesPath = propertiesPath;
      // The file's keys go straight into this Properties map; the finally block closes the stream
      // even when load throws.
      FileInputStream input = new FileInputStream(this.configPropertiesPath);
      try {
        this.load(input);
      } finally {
        input.close();
      }

      // BoardConfig may give no board path; "/" is used then so the Url getters still build a
      // string.
      boardPath = boardConfig.getBoardPath();
      if (boardPath == null)
        boardPath = "/";
      boardAdminName = getProperty("boardAdminName");
      boardAdminPassword = getProperty("boardAdminPassword");
      skinName = getProperty("skinName");
      // The title passes through BoardUtil.toKor before it is kept, while setBoardTitle stores its
      // argument as given.
      boardTitle = BoardUtil.toKor(getProperty("boardTitle"));

      countInPage = getProperty("countInPage");
      tableWidth = getProperty("tableWidth");
      cellPadding = getProperty("cellPadding");
      cellSpacing = getProperty("cellSpacing");
      bgColor = getProperty("bgColor");
      tableOverBgColor = getProperty("tableOverBgColor");
      tableBgColor = getProperty("tableBgColor");
      tableUpColor = getProperty("tableUpColor");
      tableUpFontColor = getProperty("tableUpFontColor");
      newsBgColor = getProperty("newsBgColor");
      newsFontColor = getProperty("newsFontColor");

      tableLineColor = getProperty("tableLineColor");
      contentBgColor = getProperty("contentBgColor");
      contentFontColor = getProperty("contentFontColor");

      tableRowHeight = getProperty("tableRowHeight");
      textAreaCols = getProperty("textAreaCols");
      textAreaRows = getProperty("textAreaRows");

      htmlStyle = getProperty("htmlStyle");
      htmlHeader = getProperty("htmlHeader");
      htmlFooter = getProperty("htmlFooter");

      maxUploadLength = Integer.parseInt(getProperty("maxUploadLength"));
    } catch (IOException e) {
      // IOException covers a missing or unreadable file as well as a path rejected above; both
      // become the same ServletException naming dbTable.
      throw new ServletException(dbTable + "(DB)의 게시판이 존재하지 않습니다.");
    } catch (Exception e) {
      // Any other failure, such as NumberFormatException from maxUploadLength or
      // NullPointerException when getRealPath gave null, is rethrown with its message only.
      throw new ServletException(e.getMessage());
    }
  }


  public String getDbTable() { return dbTable; }

  public String getBoardAdminName() { return boardAdminName; }
  public String getBoardAdminPassword() { return boardAdminPassword; }
  public String getSkinName() { return skinName; }
  public String getBoardTitle() { return boardTitle; }

  public String getCountInPage() { return countInPage; }
  public String getTableWidth() { return tableWidth; }

  public String getBgColor() { return bgColor; }
  public String getTableOverBgColor() { return tableOverBgColor; }
  public String getTableBgColor() { return tableBgColor; }
  public String getTableUpColor() { return tableUpColor; }
  public String getTableUpFontColor() { return tableUpFontColor; }
  public String getNewsBgColor() { return newsBgColor; }
  public String getNewsFontColor() { return newsFontColor; }

  public String getTableLineColor() { return tableLineColor; }
  public String getContentBgColor() { return contentBgColor; }
  public String getContentFontColor() { return contentFontColor; }

  public String getTableRowHeight() { return tableRowHeight; }
  public String getCellPadding() { return cellPadding; }
  public String getCellSpacing() { return cellSpacing; }

  public String getTextAreaCols() { return textAreaCols; }
  public String getTextAreaRows() { return textAreaRows; }
  public int getMaxUploadLength() { return maxUploadLength; }

  public String getHtmlStyle() { return htmlStyle; }
  public String getHtmlHeader() { return htmlHeader; }
  public String getHtmlFooter() { return htmlFooter; }


  /**
   * Like each String setter below, this writes both the field and the property so that the getters
   * and saveConfig agree; a null argument makes Properties.setProperty throw NullPointerException.
   */
  public void setBoardAdminName(String boardAdminName) {
    this.boardAdminName = boardAdminName;
    setProperty("boardAdminName", boardAdminName);
  }

  public void setBoardAdminPassword(String boardAdminPassword) {
    this.boardAdminPassword = boardAdminPassword;
    setProperty("boardAdminPassword", boardAdminPassword);
  }
  public void setSkinName(String skinName) {
    this.skinName = skinName;
    setProperty("skinName", skinName);
  }
  public void setBoardTitle(String boardTitle) {
    this.boardTitle = boardTitle;
    setProperty("boardTitle", boardTitle);
  }

  public void setBgColor(String bgColor) {
    this.bgColor = bgColor;
    setProperty("bgColor", bgColor);
  }
  public void setTableOverBgColor(String tableOverBgColor) {
    this.tableOverBgColor = tableOverBgColor;
    setProperty("tableOverBgColor", tableOverBgColor);
  }
  public void setTableBgColor(String tableBgColor) {
    this.tableBgColor = tableBgColor;
    setProperty("tableBgColor", tableBgColor);
  }
  public void setTableUpColor(String tableUpColor) {
    this.tableUpColor = tableUpColor;
    setProperty("tableUpColor", tableUpColor);
  }
  public void setTableUpFontColor(String tableUpFontColor) {
    this.tableUpFontColor = tableUpFontColor;
    setProperty("tableUpFontColor", tableUpFontColor);
  }
  public void setNewsBgColor(String newsBgColor) {
    this.newsBgColor = newsBgColor;
    setProperty("newsBgColor", newsBgColor);
  }
  public void setNewsFontColor(String newsFontColor) {
    this.newsFontColor = newsFontColor;
    setProperty("newsFontColor", newsFontColor);
  }

  public void setTableLineColor(String tableLineColor) {
    this.tableLineColor = tableLineColor;
    setProperty("tableLineColor", tableLineColor);
  }
  public void setContentBgColor(String contentBgColor) {
    this.contentBgColor = contentBgColor;
    setProperty("contentBgColor", contentBgColor);
  }
  public void setContentFontColor(String contentFontColor) {
    this.contentFontColor = contentFontColor;
    setProperty("contentFontColor", contentFontColor);
  }

  public void setTableRowHeight(String tableRowHeight) {
    this.tableRowHeight = tableRowHeight;
    setProperty("tableRowHeight", tableRowHeight);
  }
  public void setCountInPage(String countInPage) {
    this.countInPage = countInPage;
    setProperty("countInPage", countInPage);
  }
  public void setTableWidth(String tableWidth) {
    this.tableWidth = tableWidth;
    setProperty("tableWidth", tableWidth);
  }
  public void setCellPadding(String cellPadding) {
    this.cellPadding = cellPadding;
    setProperty("cellPadding", cellPadding);
  }
  public void setCellSpacing(String cellSpacing) {
    this.cellSpacing = cellSpacing;
    setProperty("cellSpacing", cellSpacing);
  }

  public void setTextAreaCols(String textAreaCols) {
    this.textAreaCols = textAreaCols;
    setProperty("textAreaCols", textAreaCols);
  }
  public void setTextAreaRows(String textAreaRows) {
    this.textAreaRows = textAreaRows;
    setProperty("textAreaRows", textAreaRows);
  }
  
  public void setHtmlStyle(String htmlStyle) {
    this.htmlStyle = htmlStyle;
    setProperty("htmlStyle", htmlStyle);
  }
  public void setHtmlHeader(String htmlHeader) {
    this.htmlHeader = htmlHeader;
    setProperty("htmlHeader", htmlHeader);
  }
  public void setHtmlFooter(String htmlFooter) {
    this.htmlFooter = htmlFooter;
    setProperty("htmlFooter", htmlFooter);
  }

  /**
   * Stored as its decimal string, the form init parses back; for example, 1024 becomes "1024".
   */
  public void setMaxUploadLength(int maxUploadLength) {
    this.maxUploadLength=maxUploadLength;
    setProperty("maxUploadLength", String.valueOf(maxUploadLength));
  }

  /**
   * Needs init to have loaded both keys; both must match, and a null name or pass simply gives
   * false because the stored value calls equals.
   */
  public boolean isBoardAdminPass(String name, String pass) {
    if (boardAdminName.equals(name) && boardAdminPassword.equals(pass)) {
      return true;
    }
    return false;
  }

  /**
   * Checks the password alone and ignores the admin name.
   */
  public boolean isBoardAdminPass(String pass) {
    if (boardAdminPassword.equals(pass)) {
      return true;
    }
    return false;
  }

  /**
   * Appending the separator keeps a sibling such as /Boards2/x from matching base /Boards by
   * prefix; the base itself, lacking the trailing separator, does not count as inside.
   */
  private static boolean isInside(File base, File file) throws IOException {
    String basePath = base.getCanonicalPath();
    if (!basePath.endsWith(File.separator))
      basePath += File.separator;
    return file.getCanonicalPath().startsWith(basePath);
  }

  /**
   * Overwrites DESIGN.properties with every key now in the map, including loaded keys that have no
   * field; init must have got past the path check so configPropertiesPath is set.
   */
  public void saveConfig() throws IOException {
    File writeFile = new File(configPropertiesPath);
    FileOutputStream output = new FileOutputStream(writeFile);
    try {
      this.store(output,"Design Config properties");
    } finally {
      output.close();
    }
  }


  /**
   * Url forms start with boardPath; with boardPath "/app" and dbTable "free" this gives
   * "/app/servlet/WelriNix?dbTable=free".
   */
  public String getBoardListUrl() {
    return boardPath+"/servlet/WelriNix?dbTable="+dbTable;
  }
  /**
   * Appends skinName and /Img/ directly to BoardConfig's skins URL; for example, skin "basic"
   * gives <skinsUrl>basic/Img/.
   */
  public String getImageUrl() {
    return boardConfig.getSkinsUrl()+skinName+"/Img/";
  }
  public String getHtmlUrl() {
    return  boardConfig.getSkinsUrl()+skinName+"/";
  }
  public String getUploadUrl() {
    return boardPath+"/WelriNix/Boards/"+dbTable+"/Upload/";
  }
  public String getBoardUrl() {
    return  boardPath+"/WelriNix/Boards/"+dbTable+"/";
  }

  /**
   * Path forms repeat the Url layouts without boardPath; for example, getUploadPath with dbTable
   * "free" gives /WelriNix/Boards/free/Upload/.
   */
  public String getBoardListPath() {
    return "/servlet/WelriNix?dbTable="+dbTable;
  }
  public String getImagePath() {
    return boardConfig.getSkinsPath()+skinName+"/Img/";
  }
  public String getHtmlPath() {
    return boardConfig.getSkinsPath()+skinName+"/";
  }
  public String getUploadPath() {
    return "/WelriNix/Boards/"+dbTable+"/Upload/";
  }
  public String getBoardPath() {
    return "/WelriNix/Boards/"+dbTable+"/";
  }

}
