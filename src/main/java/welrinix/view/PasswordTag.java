/*
 * Supplies a fresh empty Record as the current record, so the password page renders without
 * loading any post.
 */
package welrinix.view;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

import welrinix.Record;

public class PasswordTag extends AbstractBoardTag {
	protected Record initTag(PageContext pageContext)
	                  throws ServletException {
		return new Record();
	}
	
	public Record getCurrentRecord() {
		return record;
	}
}
