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
  private String originalDbTable;
  private String dbTable = "WELRINIX_C";
  
  public void write(CommentRecord comment) throws SQLException {
    PreparedStatement pstmt = con.prepareStatement
                              (new StringBuffer().append("INSERT INTO ").append(dbTable)
                              .append(" SET IDX=?, NAME=?, CONTENT=?, " +
                              		"PASSWORD=?, REFER=?, DATE=CURRENT_DATE").toString());

  	pstmt.setLong(1, getNextIdx());
  	pstmt.setString(2, BoardUtil.toKor(comment.getName()));
  	pstmt.setString(3, BoardUtil.toKor(comment.getContent()));
  	pstmt.setString(4, comment.getPassword());
    pstmt.setLong(5, comment.getRefer());
  	pstmt.execute();
  	pstmt.close();
  }
  
  public CommentRecord[] read(long refer) throws SQLException {
    PreparedStatement pstmtCount = con.prepareStatement
                                   (new StringBuffer().append("SELECT COUNT(*) FROM ")
                                   .append(dbTable).append(" WHERE REFER=?").toString());
    pstmtCount.setLong(1, refer);
    ResultSet rsCount = pstmtCount.executeQuery();
    rsCount.next();
    int count = rsCount.getInt(1);
    pstmtCount.close();
    
    if (count == 0) {
      return new CommentRecord[0];
    }

    
    PreparedStatement pstmt = con.prepareStatement
                              (new StringBuffer().append("SELECT * FROM ")
                              .append(dbTable).append(" WHERE REFER=? ORDER BY IDX ASC").toString());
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
  
  public long delete(long idx) throws SQLException {
    // refer를 알아낸다. 원본 게시물의 comment숫자를 1감소시키기 위함.
    PreparedStatement pstmtRefer = con.prepareStatement
                                   (new StringBuffer().append("SELECT REFER FROM ")
                                   .append(dbTable).append(" WHERE IDX=?").toString());
    pstmtRefer.setLong(1, idx);
    ResultSet rsRefer = pstmtRefer.executeQuery();
    rsRefer.next();
    long refer = rsRefer.getLong(1);
    pstmtRefer.close();
    
    PreparedStatement pstmtDelete = con.prepareStatement
                                    (new StringBuffer().append("DELETE FROM ")
                                    .append(dbTable).append(" WHERE IDX=?").toString());
    pstmtDelete.setLong(1, idx);
    pstmtDelete.execute();
    pstmtDelete.close();
    
    PreparedStatement pstmtUpdate = con.prepareStatement
                                    (new StringBuffer().append("UPDATE ").append(originalDbTable)
                                    .append(" SET COMMENT=COMMENT-1 WHERE IDX=?").toString());
    pstmtUpdate.setLong(1, refer);
    pstmtUpdate.execute();
    pstmtUpdate.close();
    
    return refer;
  }
  
  public boolean isPasswordOk(long idx, String password) 
        throws SQLException {
    PreparedStatement pstmt = con.prepareStatement
                              (new StringBuffer().append("SELECT PASSWORD FROM ")
                              .append(dbTable).append(" WHERE IDX=?").toString());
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
                              (new StringBuffer().append("UPDATE ").append(originalDbTable)
                              .append(" SET COMMENT=COMMENT+1 WHERE IDX=?").toString());
    pstmt.setLong(1, idx);
    pstmt.execute();
    pstmt.close();
  }
      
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
    this.originalDbTable = quoteIdentifier(String.valueOf(dbTable));
    this.dbTable = quoteIdentifier(new StringBuffer().append(dbTable).append("_C").toString());
	}  

	public void init(PageContext pageContext, String dbTable, Connection con) 
        throws ServletException {
    this.con = con;
    this.originalDbTable = quoteIdentifier(String.valueOf(dbTable));
    this.dbTable = quoteIdentifier(new StringBuffer().append(dbTable).append("_C").toString());
    
    ServletContext application = pageContext.getServletContext();
    boardConfig = BoardConfig.getDefault(application);
	}  
  
  public void release() throws ServletException {
	  poolingMan.releaseConnection(session);  
    con = null;
  }
  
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

  private long getNextIdx() throws SQLException {
    PreparedStatement pstmt = con.prepareStatement(new StringBuffer()
                                     .append("SELECT MAX(IDX) FROM ").append(dbTable).toString());
		ResultSet rs = pstmt.executeQuery();
		rs.next();
    long idx = rs.getLong(1) + 1;
    pstmt.close();
    return idx;           
  } 
}
