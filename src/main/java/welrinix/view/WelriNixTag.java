/*
 * Declares the HTML fragments a board view tag exposes: action buttons, per-field views of a post,
 * download links and a password view. Each getter returns its markup as a String, and
 * setPageContext may fail with ServletException.
 */
package welrinix.view;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

public interface WelriNixTag {
	public void setPageContext(PageContext pageContext)
	                    throws ServletException;
	public String getAdminButton();
	public String getWriteButton();
	public String getListButton();
	public String getSmallListButton();	
	public String getNumberView();
	public String getSubjectView();
	public String getContentView() throws ServletException;    
	public String getDownloadView();
	public String getNamedDownloadView();
	public String getDownloadCountView();	
	public String getNameView();
	public String getEmailView();
	public String getDateView();
	public String getCountView();
	public String getPasswordView();            
}
