/*
 * Creates a new board for a logged-in administrator. It checks the session's AdminPass flag and
 * the posted table name and title, creates two database tables, lays out the board's folder on
 * disk with default settings, then redirects to the new board. The connection, BoardConfig and
 * ServletContext live in fields that the private helpers read, so doPost is synchronized and must
 * set them before calling makeBoardTable, makeCommentTable and makeBoardDirectory in that order.
 * Any exception stops the sequence where it occurs and is shown through error.jsp, and steps that
 * already ran stay in place.
 */
package welrinix.control;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import kr.pe.pino.sql.PoolingMan;

import welrinix.BoardConfig;
import welrinix.BoardUtil;

public class BoardUpdate extends HttpServlet {
    /**
     * This is reassigned on each request from the shared pool and used by both table-creating
     * methods.
     */
    private Connection con;
    private BoardConfig boardConfig;
    private ServletContext application;

    // 위의 필드는 요청마다 다시 쓰므로 한 번에 한 요청만 처리한다.
    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // 에러메세지를 남기기 위함
        PageContext errorPageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
                "/WelriNix/View/error.jsp", true, 8192, true);
        HttpSession session = request.getSession();
        try {
            // admin check
            boolean isAdmin = false;
            String adminPass = (String) session.getAttribute("AdminPass");
            // 관리자 로긴 여부 확인
            if (adminPass != null && adminPass.equals("ok"))
                isAdmin = true;

            if (!isAdmin)
                throw new ServletException("관리자만 접근할 수 있습니다.");

            String boardDB = request.getParameter("boardDB");
            String boardName = request.getParameter("boardName");

            // isBlank runs first, so isTableName never sees null. The name check matters because
            // boardDB is joined directly into the CREATE TABLE text and is also used as a folder
            // name.
            if (BoardUtil.isBlank(boardDB)) {
                throw new ServletException("데이타베이스 이름을 입력하셔야 합니다.");
            } else if (!isTableName(boardDB)) {
                throw new ServletException("데이타베이스 이름에는 문자, 숫자, '_'만 사용할 수 있습니다.");
            } else if (BoardUtil.isBlank(boardName)) {
                throw new ServletException("게시판 제목을 입력하셔야 합니다.");
            }

            application = getServletContext();
            // The pool is created on first use from DB.properties and stored as an application
            // attribute, so later requests reuse the same instance.
            PoolingMan poolingMan = (PoolingMan) application.getAttribute("poolingMan");
            if (poolingMan == null) {
                poolingMan = new PoolingMan();
                poolingMan.init(application.getRealPath("/WelriNix/Config/DB.properties"));
                application.setAttribute("poolingMan", poolingMan);
            }
            con = poolingMan.getConnection(request.getSession());

            boardConfig = BoardConfig.getDefault(application);

            // 테이블만들기
            makeBoardTable(boardDB);
            // Comments live in a second table named after the board plus "_C"; for boardDB "free"
            // that is "free_C".
            makeCommentTable(boardDB + "_C");
            // This runs after both tables exist, so a failed CREATE, for example on a table that
            // already exists, leaves no folder behind.
            makeBoardDirectory(boardDB, boardName);

            response.sendRedirect(boardConfig.getServletUrl() + "WelriNix?dbTable=" + boardDB);
        } catch (Exception e) {
            errorPageContext.handlePageException(e);
        } finally {
            JspFactory.getDefaultFactory().releasePageContext(errorPageContext);
        }
    }

    // 게시판은 admin.jsp의 POST 폼으로만 만든다. 다른 사이트의 링크(GET)로는 만들어지지 않는다.
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        super.doGet(request, response);
    }

    /**
     * Accepts only a non-empty name made of letters, digits and '_'; Character.isLetterOrDigit
     * also accepts non-ASCII letters such as Hangul. For "free_1" every character passes and the
     * length is 6, so the result is true. For "free-1" the loop returns false at '-'. For "" the
     * loop never runs and the length test returns false.
     */
    static boolean isTableName(String name) {
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '_')
                return false;
        }
        return name.length() > 0;
    }

    /**
     * Builds the board table's CREATE statement with IDX as the primary key; COUNT, REFER, DEPTH,
     * DOWNCOUNT and COMMENT default to 0. The statement has no parameters, so preparing it just
     * runs the built text.
     */
    private void makeBoardTable(final String boardDB) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(boardDB).append(" (");
        sql.append("IDX BIGINT NOT NULL, ");
        sql.append("VIRTUAL BIGINT NOT NULL, ");
        sql.append("NUMS BIGINT NOT NULL, ");
        sql.append("NAME VARCHAR(40) NOT NULL, ");
        sql.append("KIND VARCHAR(10) NOT NULL, ");
        sql.append("PASSWORD VARCHAR(40) NOT NULL, ");
        sql.append("EMAIL VARCHAR(80), ");
        sql.append("SUBJECT VARCHAR(255) NOT NULL, ");
        sql.append("DATE DATE NOT NULL, ");
        sql.append("UPTIME TIME NOT NULL, ");
        sql.append("CONTENT TEXT NOT NULL, ");
        sql.append("FILENAME VARCHAR(50), ");
        sql.append("COUNT BIGINT DEFAULT 0 NOT NULL, ");
        sql.append("REFER BIGINT DEFAULT 0 NOT NULL, ");
        sql.append("DEPTH SMALLINT DEFAULT 0 NOT NULL, ");
        sql.append("DOWNCOUNT SMALLINT DEFAULT 0 NOT NULL, ");
        sql.append("CATEGORY VARCHAR(20) NOT NULL, ");
        sql.append("COMMENT SMALLINT DEFAULT 0 NOT NULL, ");
        sql.append("PRIMARY KEY(IDX)");
        sql.append(")");
        PreparedStatement psmt = con.prepareStatement(sql.toString());
        try {
            psmt.executeUpdate();
        } finally {
            // Closing in finally releases the statement even when executeUpdate throws.
            psmt.close();
        }
    }

    /**
     * Uses the same pattern for the comment table. Its REFER column pairs with CommentWrite, which
     * sets a comment record's refer to the post's idx.
     */
    private void makeCommentTable(String commentDB) throws SQLException {
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("CREATE TABLE ").append(commentDB).append(" (");
        sbSql.append("IDX BIGINT NOT NULL, ");
        sbSql.append("NAME VARCHAR(40) NOT NULL, ");
        sbSql.append("CONTENT TEXT NOT NULL, ");
        sbSql.append("PASSWORD VARCHAR(40) NOT NULL, ");
        sbSql.append("REFER BIGINT DEFAULT 0 NOT NULL, ");
        sbSql.append("DATE DATE NOT NULL, ");
        sbSql.append("PRIMARY KEY(IDX)");
        sbSql.append(")");
        PreparedStatement psmt = con.prepareStatement(sbSql.toString());
        try {
            psmt.executeUpdate();
        } finally {
            psmt.close();
        }
    }

    private void makeBoardDirectory(String boardDB, String boardName) throws ServletException, SQLException, IOException {
        // The board folder sits under the configured boards path, named after the table, with an
        // Upload subfolder. mkdir and createNewFile return false without error when the item
        // already exists, and those results are ignored here.
        String path = application.getRealPath(boardConfig.getBoardsPath() + boardDB);
        new File(path).mkdir();
        new File(path + "/Upload").mkdir();
        File config = new File(path + "/DESIGN.properties");
        config.createNewFile();
        File category = new File(path + "/CATEGORY.list");
        category.createNewFile();

        String kor = BoardUtil.toKor(boardName);

        StringBuilder properties = new StringBuilder();
        // Entries are joined with CRLF, one key=value per line, with no separator before the
        // first. The new board's admin name and password are copied from the global BoardConfig
        // values at creation time.
        properties.append("boardTitle=" + kor);
        properties.append("\r\nboardAdminName=" + boardConfig.getAdminUser());
        properties.append("\r\nboardAdminPassword=" + boardConfig.getAdminPassword());
        properties.append("\r\nskinName=Default_Skin");
        properties.append("\r\nbgColor=#FFFFFF");
        properties.append("\r\ncountInPage=16");
        properties.append("\r\ntableWidth=90%");
        properties.append("\r\ntableRowHeight=21");
        properties.append("\r\ntableOverBgColor=#EBEBEB");
        properties.append("\r\ntableBgColor=#FFFFFF");
        properties.append("\r\ntableUpFontColor=#FFFFFF");
        properties.append("\r\nnewsBgColor=#F2F2F2");
        properties.append("\r\nnewsFontColor=#000000");
        properties.append("\r\ntableUpColor=#AAAAAA");
        properties.append("\r\ntableLineColor=#C7C7C7");
        properties.append("\r\ncontentBgColor=#F3F3F3");
        properties.append("\r\ncontentFontColor=#000000");
        properties.append("\r\ncellPadding=15");
        properties.append("\r\ncellSpacing=0");
        properties.append("\r\ntextAreaCols=100");
        properties.append("\r\ntextAreaRows=19");
        properties.append("\r\nmaxUploadLength=5");

        // The whole style rule set is appended to the single htmlStyle line, joined by spaces,
        // because a line break would end the property value.
        properties.append("\r\nhtmlHeader=<!-- Header -->");
        properties.append("\r\nhtmlFooter=<!-- Footer -->");
        properties.append("\r\nhtmlStyle=");
        properties.append("table { font-size: 9pt; font-weight: normal; text-decoration: none; color: #333333 }");
        properties.append(" input, select, textarea { font-size:9pt; color:#000000 }");
        properties.append(" a:link { font-size: 9pt; font-weight: normal; text-decoration: none; color: #333333 }");
        properties.append(" a:visited { font-size: 9pt; font-weight: normal; text-decoration: none; color: #333333 }");
        properties.append(" a:active { font-size: 9pt; font-weight: normal; text-decoration: none; color: #FF0000 }");
        properties.append(" a:hover { font-size: 9pt; font-weight: normal; text-decoration: none; color: #000000 }");

        // The text is copied into the file one character at a time. FileWriter encodes with the
        // platform default charset and replaces any content already in the file.
        StringReader reader = new StringReader(properties.toString());
        FileWriter writer = new FileWriter(config);
        BufferedWriter wr = new BufferedWriter(writer);
        int c = 0;
        while ((c = reader.read()) != -1)
            wr.write(c);
        wr.flush();
        writer.close();
        wr.close();

        // These are the default categories for the new board, separated by '~'.
        StringReader reader2 = new StringReader("잡담~질문/답변~자료");
        FileWriter writer2 = new FileWriter(category);
        BufferedWriter wr2 = new BufferedWriter(writer2);
        while ((c = reader2.read()) != -1)
            wr2.write(c);
        wr2.flush();
        writer2.close();
        wr2.close();
    }
}
