/*
 * Edits a stored post. execRecordDB builds a Record from the multipart fields and decides whether
 * the file column changes. It passes both to modifyDB with the inherited html_flag, then points
 * the inherited redirectUrl at the edited post.
 */
package welrinix.control;

import java.sql.SQLException;

import kr.pe.pino.sql.PartRequest;

import welrinix.DataMan;
import welrinix.Record;

public class Modify extends AbstractDbRecord {
    protected void execRecordDB(DataMan dataMan, PartRequest partRequest, String fileName, String kind)
        throws SQLException {
        // A missing or non-numeric idx throws NumberFormatException.
        long idx = Long.parseLong(partRequest.getParameter("idx"));

        Record currentRecord = new Record();
        currentRecord.setIdx(idx);
        currentRecord.setName(partRequest.getParameter("name"));
        currentRecord.setKind(kind);
        currentRecord.setEmail(partRequest.getParameter("email"));
        currentRecord.setSubject(partRequest.getParameter("subject"));
        currentRecord.setContent(partRequest.getParameter("content"));
        currentRecord.setFileName(fileName);
        currentRecord.setPassword(partRequest.getParameter("password"));
        currentRecord.setCategory(partRequest.getParameter("categorySelect"));

        boolean updateFile = false;

        String isDeleteFileValue = partRequest.getParameter("isDeleteFile");

        if ((isDeleteFileValue != null) && isDeleteFileValue.equals("true")) {
            updateFile = true;
        }

        if (fileName != null) {
            updateFile = true;
        }

        // With no upload and no delete request, the stored file name is read back and kept. A
        // delete request without an upload sends a null name with updateFile true.
        if ((fileName == null) && !updateFile) {
            currentRecord.setFileName(dataMan.getFileName(idx));
        }

        dataMan.modifyDB(currentRecord, updateFile, html_flag);

        redirectUrl = redirectUrl + "&command=read&idx=" + idx;
    }
}
