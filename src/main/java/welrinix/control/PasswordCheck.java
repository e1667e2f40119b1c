/*
 * Servlet that checks a password against the stored post or comment before it may be deleted or
 * edited, and handles GET the same way as POST. It builds a redirect back to the board list that
 * keeps the page, search, keyword and category. It then branches on command: del_comment uses
 * CommentDataMan, while modify and delete use DataMan. A wrong password, a bad number or a missing
 * parameter becomes an exception handed to the page context, and the finally block releases
 * whichever manager was opened and then the page context.
 */
package welrinix.control;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import welrinix.BoardConfig;
import welrinix.BoardUtil;
import welrinix.CommentDataMan;
import welrinix.DataMan;
import welrinix.DesignConfig;

public class PasswordCheck extends HttpServlet {
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
                                       throws ServletException, IOException {

    // The page context names error.jsp as its error page, so handlePageException below sends
    // failures there; both data managers are also initialised from this context.
    PageContext pageContext = JspFactory.getDefaultFactory().
        getPageContext(this, request, response, "/WelriNix/View/error.jsp", true, 8192, true);

    DataMan dataMan = null;
    CommentDataMan commentDataMan = null;
    try {
      String dbTable = request.getParameter("dbTable");

      BoardConfig boardConfig = BoardConfig.getDefault(getServletContext());
      DesignConfig designConfig = boardConfig.getDesignConfig(dbTable);

      long idx = Long.parseLong(request.getParameter("idx"));
      String password = request.getParameter("password");
      String command = request.getParameter("command");
      // String concatenation turns a missing page parameter into the text "null" in the URL.
      String callRedirect = designConfig.getBoardListUrl() +
                         "&page=" + request.getParameter("page");

      String search = BoardUtil.toKor(request.getParameter("search"));
      String keyword = BoardUtil.toKor(request.getParameter("keyword"));
      String category = BoardUtil.toKor(request.getParameter("category"));

      // Both a real null and the literal text "null" count as absent, so such filters are left out
      // of the redirect.
      if (search != null && !search.equals("null"))
        callRedirect += "&search=" + URLEncoder.encode(search);
      if (keyword != null && !keyword.equals("null"))
        callRedirect += "&keyword=" + URLEncoder.encode(keyword);
      if (category != null && !category.equals("null"))
        callRedirect += "&category=" + URLEncoder.encode(category);

      if (command.equals("del_comment")) {
        commentDataMan = new CommentDataMan();
        commentDataMan.init(pageContext, dbTable);
        if (!commentDataMan.isPasswordOk(idx, password)) {
          throw new ServletException("입력하신 비밀번호가 DB와 일치하지 않습니다.");
        } 
        // delete returns an index that the redirect uses with command=read, so the user lands on
        // reading that post.
        long topIdx = commentDataMan.delete(idx);
        response.sendRedirect(callRedirect + "&command=read" + 
                                             "&idx=" + topIdx);
      } else {
        dataMan = new DataMan();
        dataMan.startDataMan(pageContext, dbTable);
        if (!dataMan.isPasswordOk(idx, password)) {
          throw new ServletException("입력하신 비밀번호가 DB와 일치하지 않습니다.");
        } 
        if (command.equals("modify")) {
          String callView = boardConfig.getViewPath() + "write.jsp";
          // The forwarded page can read PassToken "ok" from this request, because the dispatcher
          // hands over this same request object.
          request.setAttribute("PassToken", "ok");
          request.getRequestDispatcher(callView).forward(request, response);
        } else if (command.equals("delete")) {
          dataMan.deleteDB(idx);
          response.sendRedirect(callRedirect);
        }
      }
    } catch(Exception e) {
      pageContext.handlePageException(e);
    } finally {
      // Only one of the two managers is created per request, so at most one of these release calls
      // does any work.
      if (commentDataMan != null) commentDataMan.release();
      if (dataMan != null) dataMan.endDataMan();
      JspFactory.getDefaultFactory().releasePageContext(pageContext);
    }
  }
  
  public void doGet(HttpServletRequest request, HttpServletResponse response) 
                                       throws ServletException, IOException {
    doPost(request, response);
  }
}
