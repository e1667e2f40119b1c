/*
 * Holds one comment row: its IDX, author name, content, password, the IDX of the post it refers
 * to, and the date as text.
 */
package welrinix;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CommentRecord {
  private long idx;
  private String name;
  private String content;
  private String password;
  private long refer;
  private String date;  
    
  /**
   * Starts with zero numbers and empty strings, so a freshly built record has no null strings.
   */
  public CommentRecord(){
    idx = 0;
    name = "";
    content = "";
    password = "";
    refer = 0;
    date = "";
  }
  
  /**
   * Reads the current row by column label; the caller positions the ResultSet with next()
   * beforehand, as CommentDataMan.read does.
   */
  public CommentRecord(ResultSet rs) throws SQLException {
    this.idx = rs.getLong("idx");
    this.name = rs.getString("name");
    this.content = rs.getString("content");
    this.password = rs.getString("password");
    this.refer = rs.getLong("refer");
    this.date = rs.getString("date");
  }

  public void setIdx(long idx) {
    this.idx = idx;
  }
  
  public long getIdx() {
    return idx;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  public String getName() {
    return name;
  }

  public void setPassword(String password) {
    this.password = password;
  }
  
  public String getPassword() {
    return password;
  }

  public void setDate(String date) {
    this.date = date;
  }
  
  public String getDate() {
    return date;
  } 

  public void setRefer(long refer) {
    this.refer = refer;
  }
  
  public long getRefer() {
    return refer;
  } 
  
  public void setContent(String content) {
    this.content = content;
  }
  
  public String getContent() {
    return content;
  }  
}
