/*
 * Reply handler that copies the multipart form fields, the given file name and kind into a Record
 * and stores it as a reply through DataMan.replyDB, passing the parent class's html_flag.
 */
package welrinix.control;

import java.sql.SQLException;

import kr.pe.pino.sql.PartRequest;

import welrinix.DataMan;
import welrinix.Record;

public class Reply extends AbstractDbRecord {

  protected void execRecordDB(DataMan dataMan, PartRequest multi, 
                          String fileName, String kind) throws SQLException {
    Record record = new Record();
    // A missing or non-numeric idx throws NumberFormatException here, before anything is written.
    record.setIdx(Long.parseLong(multi.getParameter("idx")));
    record.setName(multi.getParameter("name"));
    record.setKind(kind);
    record.setEmail(multi.getParameter("email"));
    record.setSubject(multi.getParameter("subject"));
    record.setContent(multi.getParameter("content"));
    record.setFileName(fileName);
    record.setPassword(multi.getParameter("password"));
    record.setCategory(multi.getParameter("categorySelect"));
    
    // 새 번호(MAX+1)를 읽고 글을 넣는 사이에 다른 글쓰기나 답변이 끼어들지 않게 한다.
    synchronized (DataMan.class) { dataMan.replyDB(record, super.html_flag); }
  }
}
