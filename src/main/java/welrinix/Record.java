/*
 * Holds one board post as plain fields, filled either with defaults or from the current row of a
 * JDBC ResultSet using fixed column names. Besides the content String, it keeps a BufferedReader
 * over the content so callers can read the body line by line. The two are set separately, so
 * setContent leaves the reader unchanged. Getters and setters pass values through as given, except
 * getEmail, which turns null into an empty string.
 */
package welrinix;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Record {
  private long idx;
  private long virtual;
  private long nums;
  private String name;
  private String kind;
  private String password;
  private String email;
  private String subject;
  private String content;
  private String fileName;
  private String date;
  private String upTime;
  private long count;
  private long refer;
  private short depth;
  private short downCount;
  private short comment;
  private String category;

  /**
   * Single-pass reader: the same object is handed out each time, so text one caller reads is gone
   * for the next until a setBufferedContent call replaces it.
   */
  private BufferedReader bufferedContent;

  /**
   * Text fields default to empty strings instead of nulls, kind to "text" and category to a fixed
   * default; the reader is built over an empty string.
   */
  public Record() {
    this.idx = 0;
    this.virtual = 0;
    this.nums = 0;
    this.name = "";
    this.kind = "text";
    this.password = "";
    this.email = "";
    this.subject = "";
    this.date = "";
    this.upTime = "";
    this.content = "";
    setBufferedContent("");
    this.fileName = "";
    this.count = 0;
    this.refer = 0;
    this.depth = 0;
    this.downCount = 0;
    this.comment = 0;
    this.category = "잡담";
  }

  /**
   * Reads the row the cursor is on, so the caller must already have moved it with next(); a
   * missing column label throws SQLException. String columns may come back null, unlike the
   * defaults above.
   */
  public Record(ResultSet recordSet) throws SQLException {
    this.idx = recordSet.getLong("IDX");
    this.virtual = recordSet.getLong("VIRTUAL");
    this.nums = recordSet.getLong("NUMS");
    this.name = recordSet.getString("NAME");
    this.kind = recordSet.getString("KIND");
    this.password = recordSet.getString("PASSWORD");
    this.email = recordSet.getString("EMAIL");
    this.subject = recordSet.getString("SUBJECT");
    this.date = recordSet.getString("DATE");
    this.upTime = recordSet.getString("UPTIME");
    this.content = recordSet.getString("CONTENT");
    // The line reader reads the String copy of CONTENT, so it holds the same text.
    this.bufferedContent = new BufferedReader(new StringReader(this.content));
    this.fileName = recordSet.getString("FILENAME");
    this.count = recordSet.getLong("COUNT");
    this.refer = recordSet.getLong("REFER");
    // DEPTH, DOWNCOUNT and COMMENT are read as shorts; getShort returns 0 for SQL NULL.
    this.depth = recordSet.getShort("DEPTH");
    this.downCount = recordSet.getShort("DOWNCOUNT");
    this.comment = recordSet.getShort("COMMENT");
    this.category = recordSet.getString("CATEGORY");
  }

  public void setIdx(long idx) {
    this.idx = idx;
  }
  public long getIdx() {
    return this.idx;
  }

  public void setVirtual(long virtual) {
    this.virtual = virtual;
  }
  public long getVirtual() {
    return this.virtual;
  }

  public void setNums(long nums) {
    this.nums = nums;
  }
  public long getNums() {
    return this.nums;
  }

  public void setName(String name) {
    this.name = name;
  }
  public String getName() {
    return this.name;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }
  public String getKind() {
    return this.kind;
  }

  public void setPassword(String password) {
    this.password = password;
  }
  public String getPassword() {
    return this.password;
  }

  public void setEmail(String email) {
    this.email = email;
  }
  public String getEmail() {
    if (this.email == null)
      return "";
    return this.email;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }
  public String getSubject() {
    return this.subject;
  }

  public void setDate(String date) {
    this.date = date;
  }
  public String getDate() {
    return this.date;
  }

  public void setUpTime(String upTime) {
    this.upTime = upTime;
  }
  public String getUpTime() {
    return this.upTime;
  }

  public void setCount(long count) {
    this.count = count;
  }
  public long getCount() {
    return this.count;
  }

  public void setRefer(long refer) {
    this.refer = refer;
  }
  public long getRefer() {
    return this.refer;
  }

  public void setDepth(short depth) {
    this.depth = depth;
  }
  public short getDepth() {
    return this.depth;
  }

  public void setDownCount(short downCount) {
    this.downCount = downCount;
  }
  public short getDownCount() {
    return this.downCount;
  }

  public void setComment(short comment) {
    this.comment = comment;
  }
  public short getComment() {
    return this.comment;
  }

  public void setCategory(String category) {
    this.category=category;
  }
  public String getCategory() {
    return this.category;
  }

  /**
   * Changes only the String; call setBufferedContent as well if the reader should see the new
   * text.
   */
  public void setContent(String content) {
    this.content = content;
  }
  public String getContent() {
    return this.content;
  }
  public void setBufferedContent(String content) {
    this.bufferedContent = new BufferedReader(new StringReader(content));
  }

  /**
   * InputStreamReader here uses the platform default charset, so non-ASCII bytes decode according
   * to the host; this class never closes the stream.
   */
  public void setBufferedContent(InputStream asciiStream) {
    this.bufferedContent = new BufferedReader(new InputStreamReader(asciiStream));
  }

  public BufferedReader getBufferedContent() {
    return this.bufferedContent;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
  public String getFileName() {
    return this.fileName;
  }

}
