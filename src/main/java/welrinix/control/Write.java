/*
 * Stores a new post from the multipart form; when news_flag asks for a notice, the password must
 * match the global or the board's admin password, otherwise nothing is written.
 */
package welrinix.control;

import java.sql.SQLException;

import javax.servlet.ServletException;

import kr.pe.pino.sql.PartRequest;

import welrinix.BoardConfig;
import welrinix.DataMan;
import welrinix.DesignConfig;
import welrinix.Record;

public class Write extends AbstractDbRecord {

  protected void execRecordDB(DataMan dataMan, PartRequest multi, 
                          String fileName, String kind) throws SQLException {
    String password = multi.getParameter("password");
    String dbTable = multi.getParameter("dbTable");

    Record record = new Record();

    record.setName(multi.getParameter("name"));
    record.setKind(kind);
    record.setEmail(multi.getParameter("email"));
    record.setSubject(multi.getParameter("subject"));
    record.setContent(multi.getParameter("content"));
    record.setFileName(fileName);
    record.setPassword(password);
    record.setCategory(multi.getParameter("categorySelect"));

    // new Boolean(String) is true only for "true" in any letter case; a missing or any other value
    // makes an ordinary post.
    boolean isNotice = new Boolean(multi.getParameter("news_flag")).booleanValue();

    try {//관리자 확인.
      if (isNotice) {
        BoardConfig boardConfig = BoardConfig.getDefault(getServletContext());
        DesignConfig designConfig = boardConfig.getDesignConfig(dbTable);

        if (!(boardConfig.isAdminPass(password) ||
              designConfig.isBoardAdminPass(password))) {
          throw new ServletException("공지사항은 관리자 비밀번호를 입력하셔야 합니다.");
        }
      }
    } catch (ServletException se) {
      // execRecordDB may only throw SQLException, so the admin check's ServletException is
      // rewrapped, keeping only its message.
      throw new SQLException(se.getMessage());
    }
    // 새 번호(MAX+1)를 읽고 글을 넣는 사이에 다른 글쓰기나 답변이 끼어들지 않게 한다.
    synchronized (DataMan.class) { dataMan.writeDB(record, isNotice, super.html_flag); }
  }
}
