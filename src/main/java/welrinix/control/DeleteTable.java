/*
 * Handles an admin-only POST that drops a board's two database tables and removes its directory on
 * disk, then redirects to the admin page with a completion message. doPost checks the session flag
 * and validates the board name. It then fetches or creates the connection pool held in the servlet
 * context and fills the three instance fields. deleteDbTable and deleteDirectory read those
 * fields, so they run only after doPost has set them, and tables are dropped before files.
 */
package welrinix.control;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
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

public class DeleteTable extends HttpServlet {
    /**
     * Pooled connection for the current request; deleteDbTable prepares its statements on it.
     */
    private Connection con;
    /**
     * Supplies the boards path to deleteDirectory and the servlet URL for the redirect.
     */
    private BoardConfig boardConfig;
    /**
     * deleteDirectory resolves the board's real disk path through this context.
     */
    private ServletContext application;

    public DeleteTable() {
        super();
    }

    // The fields above are set for each request, so one request is handled at a time.
    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PageContext pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
                "/WelriNix/View/error.jsp", true, 8 * 1024, true);
        HttpSession session = request.getSession();

        try {
            String adminPass = (String) session.getAttribute("AdminPass");
            boolean isAdmin = false;

            // Only the exact value "ok" grants access; a missing attribute or any other value is
            // rejected before any parameter is read.
            if ((adminPass != null) && adminPass.equals("ok")) {
                isAdmin = true;
            }

            if (!isAdmin) {
                throw new ServletException("관리자만 접근할 수 있습니다.");
            }

            String dbTable = request.getParameter("dbTable");

            if (BoardUtil.isBlank(dbTable)) {
                throw new ServletException("데이타베이스 이름을 포함해야 합니다.");
            }

            // The name goes straight into DROP TABLE and into a disk path, so it is checked before
            // either use.
            if (!isPlainName(dbTable)) {
                throw new ServletException("잘못된 데이타베이스 이름입니다.");
            }

            application = getServletContext();

            // The pool lives in the servlet context under "poolingMan". When it is missing, the
            // first request builds it from DB.properties and stores it so that later requests
            // reuse it.
            PoolingMan poolingMan = (PoolingMan) application.getAttribute("poolingMan");

            if (poolingMan == null) {
                poolingMan = new PoolingMan();
                poolingMan.init(application.getRealPath("/WelriNix/Config/DB.properties"));
                application.setAttribute("poolingMan", poolingMan);
            }

            con = poolingMan.getConnection(request.getSession());
            boardConfig = BoardConfig.getDefault(application);

            // If a drop fails, the exception reaches the error page and no files are touched. If
            // deleteDirectory fails, the tables are already gone.
            deleteDbTable(dbTable);
            deleteDirectory(dbTable);

            // The message carries the board name and is URL-encoded so that it fits in the query
            // string.
            String encodedMessage = URLEncoder.encode(dbTable + "(DB) 삭제가 완료되었습니다.");
            response.sendRedirect(boardConfig.getServletUrl() + "WelriNix?command=admin&message=" + encodedMessage);
        } catch (Exception ex) {
            pageContext.handlePageException(ex);
        } finally {
            JspFactory.getDefaultFactory().releasePageContext(pageContext);
        }
    }

    // A board is deleted only through delete_table.jsp's POST form, never by a link (GET) from
    // another site.
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        super.doGet(request, response);
    }

    private static boolean isPlainName(String name) {
        // True only when File.getName returns the whole string, so the name has no separator. For
        // example, "free" gives true and "a/b" gives false. "." and ".." are their own names, so
        // they are excluded explicitly. The name is also put into DROP TABLE, so it must be a table
        // name that BoardUpdate would have created.
        return new File(name).getName().equals(name) && !name.equals(".") && !name.equals("..")
            && BoardUpdate.isTableName(name);
    }

    /**
     * Drops the board table and then its companion table with the suffix "_C". For "free" that is
     * DROP TABLE free, then DROP TABLE free_C. If the first statement throws, the second is never
     * run.
     */
    private void deleteDbTable(String tableName) throws SQLException {
        StringBuffer sql = new StringBuffer();
        sql.append("DROP TABLE ");
        sql.append(tableName);

        PreparedStatement statement = con.prepareStatement(sql.toString());
        statement.executeUpdate();
        statement.close();

        StringBuffer commentSql = new StringBuffer();
        commentSql.append("DROP TABLE ");
        commentSql.append(tableName + "_C");

        PreparedStatement commentStatement = con.prepareStatement(commentSql.toString());
        commentStatement.executeUpdate();
        commentStatement.close();
    }

    /**
     * Empties and removes the Upload subdirectory, then the board directory itself. With a boards
     * path of "/Boards/" and the name "free", it works on the real paths of "/Boards/free/Upload"
     * and "/Boards/free". The first failed delete throws and leaves the rest in place.
     */
    private void deleteDirectory(String dbTable) throws ServletException {
        String realPath = application.getRealPath(boardConfig.getBoardsPath() + dbTable);
        File uploadDir = new File(realPath + "/Upload");
        // A board with no Upload directory is treated as having no uploads.
        File[] uploadFiles = uploadDir.exists() ? uploadDir.listFiles() : new File[0];

        for (int i = 0; i < uploadFiles.length; i++) {
            if (!uploadFiles[i].delete()) {
                throw new ServletException("업로드 파일 삭제중 예외가 발생 했습니다.");
            }
        }

        if (uploadDir.exists() && !uploadDir.delete()) {
            throw new ServletException("업로드 디렉토리 삭제중 예외가 발생 했습니다.");
        }

        File configDir = new File(realPath);
        File[] configFiles = configDir.listFiles();

        // File.delete removes a directory only when it is empty, so any subdirectory still left
        // here makes the loop throw.
        for (int i = 0; i < configFiles.length; i++) {
            if (!configFiles[i].delete()) {
                throw new ServletException("환경설정 파일 삭제중 예외가 발생 했습니다.");
            }
        }

        if (!configDir.delete()) {
            throw new ServletException("환경설정 디렉토리 삭제중 예외가 발생 했습니다.");
        }
    }
}
