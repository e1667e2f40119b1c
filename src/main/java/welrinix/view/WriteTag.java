/*
 * Prepares a bulletin-board post form for three commands. "write" starts from an empty Record, and
 * any other command loads an existing record by the "idx" request parameter through dataMan.
 * initTag must run before any getter, because it sets the command, session and application fields
 * they all read. It also carries non-empty search, keyword and category parameters over into
 * listUrl. The getters then choose, per command, between session values, the base class's stored
 * values, or reply-specific text, and build HTML fragments for file upload, checkboxes and a
 * category pull-down.
 */
package welrinix.view;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import welrinix.BoardConfig;
import welrinix.BoardUtil;
import welrinix.CategoryManager;
import welrinix.Record;

public class WriteTag extends AbstractBoardTag {
    private BoardConfig boardConfig;
    private ServletContext application;
    private HttpSession session;
    /**
     * Compared against "write", "reply" and "modify"; set by initTag.
     */
    private String command;

    protected Record initTag(PageContext pageContext) throws ServletException {
        try {
            application = pageContext.getServletContext();
            session = pageContext.getSession();

            ServletRequest request = pageContext.getRequest();
            command = request.getParameter("command");

            boardConfig = BoardConfig.getDefault(pageContext.getServletContext());

            Record tempRecord = null;
            long idx = 0;
            // Any command other than "write" parses "idx", so a missing or non-numeric idx makes
            // parseLong throw NumberFormatException, which is not caught here.
            if (command.equals("write")) {
                tempRecord = new Record();
            } else {
                idx = Long.parseLong(request.getParameter("idx"));
                tempRecord = new Record(dataMan.readDB(idx));
            }

            String search = BoardUtil.toKor(request.getParameter("search"));
            String keyword = BoardUtil.toKor(request.getParameter("keyword"));
            String category
                    = BoardUtil.toKor(request.getParameter("category"));

            // An empty keyword also drops search, so search=subject&keyword= adds nothing to
            // listUrl.
            if (keyword != null) {
                if (keyword.equals("")) {
                    keyword = null;
                    search = null;
                }
            }

            if (category != null) {
                if (category.equals("")) {
                    category = null;
                }
            }

            // A keyword is appended only when search or category survived. Values are URL-encoded
            // with the platform default charset, e.g. search "subject" and keyword "a b" append
            // "&search=subject&keyword=a+b".
            if (search != null || category != null) {
                if (search != null) {
                    listUrl = listUrl + "&search=" + URLEncoder.encode(search);
                }

                if (keyword != null) {
                    listUrl = listUrl + "&keyword=" + URLEncoder.encode(keyword);
                }

                if (category != null) {
                    listUrl = listUrl + "&category=" + URLEncoder.encode(category);
                }
            }

            return tempRecord;
        } catch (SQLException sqle) {
            throw new ServletException(sqle.getMessage());
        }
    }

    /**
     * For any command except modify, the name comes from the "temp_name" session attribute, or ""
     * when absent; modify shows the stored record's value.
     */
    public String getNameView() {
        if (!command.equals("modify")) {
            String tempName = (String) session.getAttribute("temp_name");
            if (tempName == null) {
                tempName = "";
            }

            return tempName;
        } else {
            return super.getNameView();
        }
    }

    public String getEmailView() {
        if (!command.equals("modify")) {
            String tempEmail = (String) session.getAttribute("temp_email");
            if (tempEmail == null) {
                tempEmail = "";
            }

            return tempEmail;
        } else {
            return super.getEmailView();
        }
    }

    public String getSubjectView() {
        String tempSubject = super.getSubjectView();
        // Subjects shorter than 5 characters always get the prefix, and longer ones only when
        // their first four characters are not "[re]". So "[re]" becomes "[re] [re]", while "[re]
        // hi" stays unchanged.
        if (command.equals("reply")) {
            if (tempSubject.length() < 5) {
                tempSubject = "[re] " + tempSubject;
            } else {
                if (!tempSubject.substring(0, 4).equals("[re]")) {
                    tempSubject = "[re] " + tempSubject;
                }
            }
        }

        return tempSubject;
    }

    public String getContentView() throws ServletException {
        BufferedReader reader;
        String tempLine;
        StringBuffer contentBuffer = new StringBuffer();

        // Modify copies the stored content. Reply writes a header line built from the base name
        // view, then each original line prefixed with "> " and ended with CRLF, then a blank line.
        // Write returns "".
        if (command.equals("modify")) {
            contentBuffer = new StringBuffer(super.getContentView());
        } else if (command.equals("reply")) {
            try {
                reader = record.getBufferedContent();
                contentBuffer.append("[" + super.getNameView() + "]님의 원본 글\r\n");
                tempLine = "";
                while ((tempLine = reader.readLine()) != null) {
                    contentBuffer.append("> " + tempLine + "\r\n");
                }
                contentBuffer.append("\r\n");
            } catch (IOException ioe) {
                throw new ServletException(ioe.getMessage());
            }
        }

        return contentBuffer.toString();
    }

    /**
     * A password is prefilled only when modifying.
     */
    public String getPasswordView() {
        if (command.equals("modify")) {
            return super.getPasswordView();
        } else {
            return "";
        }
    }

    public String getFileDataInput() {
        StringBuffer fileData = new StringBuffer();

        // When modifying a record with an attachment, shows its type icon from imageUrl +
        // "type_icon/" + kind + ".gif", the file name and an isDeleteFile checkbox.
        if (command.equals("modify")) {
            if (record.getFileName() != null) {
                fileData.append("<IMG SRC=");
                fileData.append(imageUrl);
                fileData.append("type_icon/");
                fileData.append(record.getKind());
                fileData.append(".gif BORDER=0 ALIGN=ABSMIDDLE> ");
                fileData.append(record.getFileName());
                fileData.append(" 삭제 ");
                fileData.append("<INPUT TYPE=CHECKBOX NAME=isDeleteFile VALUE=true>\r\n");
            }
        }

        // The file1 input is appended for every command.
        fileData.append("<INPUT TYPE=FILE NAME=file1 SIZE=30>");

        return fileData.toString();
    }

    public String getNewsCheckBox() {
        // The notice checkbox is offered only for new posts.
        if (command.equals("write")) {
            return "공지 여부 : <INPUT TYPE=CHECKBOX NAME=news_flag VALUE=true>";
        } else {
            return "";
        }
    }

    public String getHtmlCheckBox() {
        return "HTML 사용 : <INPUT TYPE=CHECKBOX NAME=html_flag VALUE=true>";
    }

    public String getCategorySelect() throws IOException {
        StringBuffer pullDownMenu = new StringBuffer();

        CategoryManager categoryMan = new CategoryManager();

        // The category file is read again on every call, resolved to a real path from the board
        // path plus "CATEGORY.list".
        categoryMan.load(application.getRealPath(designConfig.getBoardPath()
                + "CATEGORY.list"));

        pullDownMenu.append("<SELECT NAME=categorySelect>\r\n");
        // The first option has an empty value, so no category is preselected unless a later option
        // is marked.
        pullDownMenu.append("<OPTION VALUE=\"\">선택 하세요</OPTION>");

        String[] categoryList = categoryMan.getCategoryList();
        for (int i = 0; i < categoryList.length; i++) {
            pullDownMenu.append("<OPTION VALUE=");
            pullDownMenu.append(categoryList[i]);

            // Only reply and modify preselect the option equal to the record's category.
            if (command.equals("reply") || command.equals("modify")) {
                if (categoryList[i].equals(record.getCategory())) {
                    pullDownMenu.append(" SELECTED");
                }
            }

            pullDownMenu.append(">");
            pullDownMenu.append(categoryList[i]);
            pullDownMenu.append("</OPTION>");
        }

        pullDownMenu.append("\r\n</SELECT>");

        return pullDownMenu.toString();
    }

    /**
     * Exposes the inherited record field to the page.
     */
    public Record getCurrentRecord() {
        return record;
    }
}
