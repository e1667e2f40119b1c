/*
 * Reads and writes comments for one board table through JDBC, and keeps the parent post's COMMENT
 * count in step. init names the comment table after the board table plus "_C" and quotes both
 * names for the database. It must run before any other method, because every query uses the
 * connection and those names. write inserts a row with the next free IDX, read returns a post's
 * comments in IDX order, and delete removes one and decrements the parent's count. The matching
 * increment is left to increaseComment.
 */
package welrinix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import kr.pe.pino.sql.PoolingMan;

public class CommentDataMan {
  private PoolingMan poolingMan;
  private BoardConfig boardConfig;
  private HttpSession session;
  private Connection con;
  /**
   * Quoted board table whose COMMENT column counts comments per post.
   */
  private String originalDbTable;
  /**
   * Replaced by init with the quoted board table name plus "_C".
   */
  private String dbTable = "WELRINIX_C";
  
  /**
   * Name and content pass through toKor before storage, the password is stored as given and the
   * date is set by the database. The parent's COMMENT count is not touched here.
   */
  public void write(CommentRecord comment) throws SQLException {
    PreparedStatement pstmt = con.prepareStatement
                              ("INSERT INTO " + dbTable
                              + " SET IDX=?, NAME=?, CONTENT=?, " +
                              		"PASSWORD=?, REFER=?, DATE=CURRENT_DATE");

  	// getNextIdx runs its own query first, so the new IDX is one more than the current maximum.
  	pstmt.setLong(1, getNextIdx());
  	pstmt.setString(2, BoardUtil.toKor(comment.getName()));
  	pstmt.setString(3, BoardUtil.toKor(comment.getContent()));
  	pstmt.setString(4, comment.getPassword());
    pstmt.setLong(5, comment.getRefer());
  	pstmt.execute();
  	pstmt.close();
  }
  
  /**
   * Counts first so the array can be sized exactly; a post with no comments returns an empty array
   * without a second query.
   */
  public CommentRecord[] read(long refer) throws SQLException {
    PreparedStatement pstmtCount = con.prepareStatement
                                   ("SELECT COUNT(*) FROM "
                                   + dbTable + " WHERE REFER=?");
    pstmtCount.setLong(1, refer);
    ResultSet rsCount = pstmtCount.executeQuery();
    rsCount.next();
    int count = rsCount.getInt(1);
    pstmtCount.close();
    
    if (count == 0) {
      return new CommentRecord[0];
    }

    
    PreparedStatement pstmt = con.prepareStatement
                              ("SELECT * FROM "
                              + dbTable + " WHERE REFER=? ORDER BY IDX ASC");
    pstmt.setLong(1, refer);
    
    ResultSet rs = pstmt.executeQuery();
    
    CommentRecord[] comments = new CommentRecord[count];
    int i = 0;
    while(rs.next()){
      comments[i] = new CommentRecord(rs);
      i++;
    }    
    pstmt.close();
    
    return comments;  
  }
  
  /**
   * Looks up the parent IDX, deletes the comment row, then decrements that parent's COMMENT column
   * and returns the parent IDX.
   */
  public long delete(long idx) throws SQLException {
    // refer를 알아낸다. 원본 게시물의 comment숫자를 1감소시키기 위함.
    PreparedStatement pstmtRefer = con.prepareStatement
                                   ("SELECT REFER FROM "
                                   + dbTable + " WHERE IDX=?");
    pstmtRefer.setLong(1, idx);
    ResultSet rsRefer = pstmtRefer.executeQuery();
    rsRefer.next();
    long refer = rsRefer.getLong(1);
    pstmtRefer.close();
    
    PreparedStatement pstmtDelete = con.prepareStatement
                                    ("DELETE FROM "
                                    + dbTable + " WHERE IDX=?");
    pstmtDelete.setLong(1, idx);
    pstmtDelete.execute();
    pstmtDelete.close();
    
    PreparedStatement pstmtUpdate = con.prepareStatement
                                    ("UPDATE " + originalDbTable
                                    + " SET COMMENT=COMMENT-1 WHERE IDX=?");
    pstmtUpdate.setLong(1, refer);
    pstmtUpdate.execute();
    pstmtUpdate.close();
    
    return refer;
  }
  
  /**
   * Accepts either the password stored for that comment or the admin password from BoardConfig.
   */
  public boolean isPasswordOk(long idx, String password) 
        throws SQLException {
    PreparedStatement pstmt = con.prepareStatement
                              ("SELECT PASSWORD FROM "
                              + dbTable + " WHERE IDX=?");
    pstmt.setLong(1, idx);
    ResultSet rs = pstmt.executeQuery();
    rs.next();
            
    boolean isPasswordOk = password.equals(rs.getString(1));
    pstmt.close();
    
    if (boardConfig.isAdminPass(password)) {
      isPasswordOk = true;
    }
    
    return isPasswordOk;
  }

  public void increaseComment(long idx) throws SQLException {
    PreparedStatement pstmt = con.prepareStatement
                              ("UPDATE " + originalDbTable
                              + " SET COMMENT=COMMENT+1 WHERE IDX=?");
    pstmt.setLong(1, idx);
    pstmt.execute();
    pstmt.close();
  }
      
	/**
	 * Takes a pooled connection for the session and creates the shared pool under the "poolingMan"
	 * attribute on first use. The connection is fetched before the names are quoted because
	 * quoteIdentifier reads the connection's metadata.
	 */
	public void init(PageContext pageContext, String dbTable) 
        throws ServletException {
    session = pageContext.getSession();
    
    ServletContext application = pageContext.getServletContext();
    boardConfig = BoardConfig.getDefault(application);

    poolingMan = (PoolingMan) application.getAttribute("poolingMan");
    if (poolingMan == null) {
      poolingMan = new PoolingMan();
      poolingMan.init(application.getRealPath("/WelriNix/Config/DB.properties"));
      application.setAttribute("poolingMan", poolingMan);
    }    
    con = poolingMan.getConnection(session);
    // String.valueOf turns a null dbTable into "null", the same text the concatenation on the next
    // line produces.
    this.originalDbTable = quoteIdentifier(String.valueOf(dbTable));
    this.dbTable = quoteIdentifier(dbTable + "_C");
	}  

	/**
	 * Uses a connection supplied by the caller; poolingMan and session stay unset, so release
	 * belongs with the other init.
	 */
	public void init(PageContext pageContext, String dbTable, Connection con) 
        throws ServletException {
    this.con = con;
    this.originalDbTable = quoteIdentifier(String.valueOf(dbTable));
    this.dbTable = quoteIdentifier(dbTable + "_C");
    
    ServletContext application = pageContext.getServletContext();
    boardConfig = BoardConfig.getDefault(application);
	}  
  
  /**
   * Returns the connection by session and drops the local reference.
   */
  public void release() throws ServletException {
	  poolingMan.releaseConnection(session);  
    con = null;
  }
  
  /**
   * Wraps name in the driver's identifier quote and doubles any quote inside it; for quote " and
   * name a"b the result is "a""b". When the driver reports no quote string, only letters, digits
   * and underscores are allowed and the name is returned bare.
   */
  private String quoteIdentifier(String name) throws ServletException {
    String quote;
    try {
      quote = con.getMetaData().getIdentifierQuoteString();
    } catch (SQLException e) {
      throw new ServletException(e.getMessage());
    }
    if (quote == null || quote.trim().length() == 0) {
      for (int i = 0; i < name.length(); i++) {
        char c = name.charAt(i);
        if (!Character.isLetterOrDigit(c) && c != '_') {
          throw new ServletException("Invalid table name: " + name);
        }
      }
      return name;
    }
    quote = quote.trim();
    StringBuffer sb = new StringBuffer().append(quote);
    int start = 0;
    int pos;
    while ((pos = name.indexOf(quote, start)) != -1) {
      sb.append(name.substring(start, pos)).append(quote).append(quote);
      start = pos + quote.length();
    }
    sb.append(name.substring(start)).append(quote);
    return sb.toString();
  }

  /**
   * MAX(IDX) is SQL NULL on an empty table, which getLong reads as 0, so the first comment gets
   * IDX 1.
   */
  private long getNextIdx() throws SQLException {
    PreparedStatement pstmt = con.prepareStatement("SELECT MAX(IDX) FROM " + dbTable);
		ResultSet rs = pstmt.executeQuery();
		rs.next();
    long idx = rs.getLong(1) + 1;
    pstmt.close();
    return idx;           
  } 
}
