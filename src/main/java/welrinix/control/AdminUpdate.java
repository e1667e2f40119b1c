/*
 * Lets a logged-in administrator replace the global admin name, password and board path held by
 * BoardConfig. The session's AdminPass must be "ok", which AdminCheck or BoardAdminCheck sets. The
 * three fields are then validated and written through saveConfig. The session flag is dropped so
 * the new pair has to be used to log in again. Success redirects to the admin command with a
 * URL-encoded notice in the message parameter, and any exception is shown through error.jsp.
 */
package welrinix.control;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import welrinix.BoardConfig;
import welrinix.BoardUtil;

public class AdminUpdate extends HttpServlet {
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // 에러메세지를 남기기 위함
        PageContext errorPageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
                "/WelriNix/View/error.jsp", true, 8192, true);
        HttpSession session = request.getSession();
        try {
            BoardConfig boardConfig = BoardConfig.getDefault(getServletContext());

            // admin check
            boolean isAdmin = false;
            String adminPass = (String) session.getAttribute("AdminPass");
            // 관리자 로긴 여부 확인
            if (adminPass != null && adminPass.equals("ok"))
                isAdmin = true;

            if (!isAdmin)
                throw new ServletException("관리자만 접근할 수 있습니다.");

            String adminUser = request.getParameter("adminUser");
            String adminPassword = request.getParameter("adminPassword");
            String boardPath = request.getParameter("boardPath");

            // The checks run in order and the first failure wins, so a blank name is reported even
            // if the path is also wrong. For example, boardPath "boards/" passes the blank test
            // but fails the leading-slash test.
            if (BoardUtil.isBlank(adminUser)) {
                throw new ServletException("관리자 이름을 입력하셔야 합니다.");
            } else if (BoardUtil.isBlank(adminPassword)) {
                throw new ServletException("관리자 비밀번호를 입력하셔야 합니다.");
            } else if (BoardUtil.isBlank(boardPath)) {
                throw new ServletException("게시판의 관리 경로를 입력하셔야 합니다.");
            } else if (!boardPath.startsWith("/")) {
                throw new ServletException("관리 경로는 '/'를 포함해야 합니다.");
            }

            boardConfig.setAdminUser(adminUser);
            boardConfig.setAdminPassword(adminPassword);
            boardConfig.setBoardPath(boardPath);
            boardConfig.saveConfig();

            // 세션에 저장된 관리자 로긴 정보를 지운다.
            session.removeAttribute("AdminPass");

            String message = URLEncoder.encode("관리자 설정이 업데이트 되었습니다. 다시 로그인해 주세요.");
            response.sendRedirect(boardConfig.getServletUrl()
                    + "WelriNix?command=admin&message=" + message);
        } catch (Exception e) {
            errorPageContext.handlePageException(e);
        } finally {
            JspFactory.getDefaultFactory().releasePageContext(errorPageContext);
        }
    }

    // 관리자 설정은 admin.jsp의 POST 폼으로만 바꾼다. 다른 사이트의 링크(GET)로는 바뀌지 않는다.
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // HttpServlet's default doGet answers with an error status, so a GET never reaches doPost.
        super.doGet(request, response);
    }

}
