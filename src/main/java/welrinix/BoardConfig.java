/*
 * Holds the board's admin settings loaded from ADMIN.properties under the web app's real path, and
 * builds the URL and path strings the rest of the board uses. One instance is shared per servlet
 * context through getDefault, which keeps it under the "boardConfig" attribute. init must run
 * before any getter because it fills the cached fields from the loaded properties. The setters
 * keep each field and its property key in step, so saveConfig writes the current values back. It
 * also lists the board and skin directories found on disk.
 */
package welrinix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class BoardConfig extends Properties {
  private ServletContext application;

  /**
   * Real filesystem path of ADMIN.properties; init sets it and saveConfig reuses it as the write
   * target.
   */
  private String adminPropertiesPath;
  private String boardPath;
  private String adminUser;
  private String adminPassword;
      
  /**
   * Loads every key from the file into this Properties object, then copies boardPath, adminUser
   * and adminPassword into fields; a read failure becomes a ServletException carrying only the
   * original message.
   */
  public void init(ServletContext application) throws ServletException {
    this.application = application;

    adminPropertiesPath = application.getRealPath("/WelriNix/Config/ADMIN.properties");
    try{
      FileInputStream fr = new FileInputStream(adminPropertiesPath);
      load(fr);
      fr.close();
    }catch(IOException e){
      throw new ServletException(e.getMessage());
    }

    boardPath = getProperty("boardPath");
    
    // A file without boardPath falls back to "/", so the URL getters never prefix with null.
    if (boardPath == null){
      boardPath = "/";
    } 
    
    adminUser = getProperty("adminUser");
    adminPassword = getProperty("adminPassword");
  }
  
  /**
   * Each setter writes both the field and the property, so the getters see the change at once and
   * saveConfig persists it.
   */
  public void setBoardPath(String boardPath) {
    this.boardPath = boardPath;
    setProperty("boardPath", boardPath);
  }

  public void setAdminUser(String adminUser) {
    this.adminUser = adminUser;
    setProperty("adminUser", adminUser);
  }

  public void setAdminPassword(String adminPassword) {
    this.adminPassword = adminPassword;
    setProperty("adminPassword", adminPassword);
  }

  /**
   * Overwrites ADMIN.properties with all properties currently held, including keys loaded by init
   * that no setter touches.
   */
  public void saveConfig() throws IOException {
    File adminPropertyFile = new File(adminPropertiesPath);
    
    FileOutputStream out = new FileOutputStream(adminPropertyFile);
    try {
      store(out, "Admin Config properties");
    } finally {
      out.close();
    }
  }

  public String getBoardPath() {
    return boardPath;
  }

  public String getAdminUser() {
    return adminUser;
  }

  public String getAdminPassword() {
    return adminPassword;
  }
  
  /**
   * True only when both the user name and the password equal the loaded values exactly, with case
   * counted.
   */
  public boolean isAdminPass(String userName, String password) {
    if (adminUser.equals(userName) && 
        adminPassword.equals(password)) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Password-only check; CommentDataMan uses it to let the admin password stand in for any
   * comment's password.
   */
  public boolean isAdminPass(String password) {
    if (adminPassword.equals(password)) {
      return true;
    } else {
      return false;
    }
  }
    
  /**
   * Builds one DesignConfig per subdirectory of /WelriNix/Boards, passing the directory name where
   * getDesignConfig passes a table name; the order follows the directory listing.
   */
  public DesignConfig[] getDesignConfigArray() throws ServletException {
    ArrayList boardList = getDirectories(application.getRealPath("/WelriNix/Boards"));
    DesignConfig[] configArray = new DesignConfig[boardList.size()]; 
    
    for (int i = 0; i < configArray.length; i++){
      configArray[i] = new DesignConfig();
      configArray[i].init(application, (String)boardList.get(i));      
    }
    
    return configArray;
  }
  
  public String[] getSkinNames () {
    ArrayList skinList = getDirectories(application.getRealPath("/WelriNix/Skins"));
    String[] skinNames = new String[skinList.size()];
    
    for (int i = 0; i < skinNames.length; i++) {
      skinNames[i] = (String) skinList.get(i);
    }
    
    return skinNames;
  }
  
  /**
   * Returns the names of the immediate subdirectories of targetDir; plain files are skipped and
   * the order is whatever File.listFiles gives.
   */
  private ArrayList getDirectories(String targetDir) {
    File dirFolder = new File(targetDir);
    File[] files = dirFolder.listFiles();
    ArrayList directories = new ArrayList();
    
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        directories.add(files[i].getName());
      }
    }
    
    return directories;
  }
  
  /**
   * These getters prefix the fixed paths with boardPath; for example, boardPath "/app" gives
   * "/app/servlet/welrinix.control." here, to which CommandMan appends "Download".
   */
  public String getControlUrl(){
    return boardPath + getControlPath(); 
  }
  
  public String getViewUrl(){
    return boardPath + getViewPath(); 
  }
    
  public String getServletUrl() {
    return boardPath + getServletPath();
  }
  
  public String getControlPath(){
    return "/servlet/welrinix.control.";    
  }
  
  public String getViewPath(){
    return "/WelriNix/View/";
  }
  
  public String getServletPath() {
    return "/servlet/";
  }
  
  public String getLogPath() {
    return "/WelriNix/Log/";
  }
  public String getBoardsPath() {
    return "/WelriNix/Boards/";
  }
  
  public String getSkinsUrl() {
    return boardPath + "/WelriNix/Skins/";
  }
  
  public String getSkinsPath() {
    return "/WelriNix/Skins/";
  }

  public DesignConfig getDesignConfig(String dbTable)throws ServletException{
    DesignConfig dc = new DesignConfig();
    dc.init(application, dbTable);
    return dc;
  }
  /* Singleton Pattern */
  public static BoardConfig getDefault(ServletContext application) 
        throws ServletException {
    // Lazily creates and initializes the shared instance; it is stored only after init succeeds,
    // so a failed load is tried again on the next call.
    BoardConfig board = (BoardConfig) application.getAttribute("boardConfig");
    if (board == null) {
      board = new BoardConfig();
      board.init(application);
      application.setAttribute("boardConfig", board);
    }
    
    return board;
  }
}
