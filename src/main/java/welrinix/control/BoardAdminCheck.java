/*
 * Logs a user in as administrator of one board, or as global administrator, from the name and
 * password posted along with that board's dbTable. The board-level credentials from the board's
 * DesignConfig are tried first and set a session attribute named after the table. Only if they
 * fail are the global credentials tried, which set the plain AdminPass flag. Either success
 * forwards to design.jsp; otherwise the thrown exception goes to error.jsp.
 */
package welrinix.control;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import welrinix.BoardConfig;
import welrinix.DesignConfig;

public class BoardAdminCheck extends HttpServlet {
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // 에러메세지를 남기기 위함
        PageContext errorPageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
                "/WelriNix/View/error.jsp", true, 8192, true);
        try {
            String dbTable = request.getParameter("dbTable");
            BoardConfig boardConfig = BoardConfig.getDefault(getServletContext());
            DesignConfig designConfig = boardConfig.getDesignConfig(dbTable);
            // 로그인 폼에서 넘어온 사용자 이름과 비밀번호를 읽기
            String name = request.getParameter("adminUser");
            String password = request.getParameter("password");
            String boardAdminPage = boardConfig.getViewPath() + "design.jsp";

            RequestDispatcher dispatcher = null;

            if (designConfig.isBoardAdminPass(name, password)) {
                // 세션에 admin login 정보를 넣는다.
                HttpSession session = request.getSession();
                // The key is built per board: dbTable "free" stores "free_AdminPass". It therefore
                // differs between boards and is not the AdminPass flag that AdminUpdate and
                // BoardUpdate check.
                session.setAttribute(dbTable + "_AdminPass", "ok");
            } else if (boardConfig.isAdminPass(name, password)) {
                // 세션에 admin login 정보를 넣는다.
                HttpSession session = request.getSession();
                // A pair that matches both sets only the board key above, because the board check
                // runs first.
                session.setAttribute("AdminPass", "ok");
            } else {
                throw new ServletException("관리자 이름과 비밀번호를 정확히 입력하세요.");
            }
            // 페이지 이동
            dispatcher = request.getRequestDispatcher(boardAdminPage);
            dispatcher.forward(request, response);
        } catch (Exception e) {
            errorPageContext.handlePageException(e);
        } finally {
            JspFactory.getDefaultFactory().releasePageContext(errorPageContext);
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }
}
