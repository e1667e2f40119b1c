/*
 * Front servlet: every GET or POST runs through CommandMan, and any failure is shown on the error
 * page. A result other than "NoError" is wrapped in a ServletException, so it takes the same catch
 * path as an exception thrown by the command.
 */
package welrinix;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

/**
 * 게시판의 입구(/servlet/WelriNix). CommandMan이 command에 맞는 화면으로 보내고,
 * "NoError"가 아닌 결과는 에러 페이지에 보여준다.
 */
public class WelriNix extends HttpServlet {
  public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
    // The page context is built before the command runs, with error.jsp as its error page, so
    // handlePageException can forward there. It is released in finally on every path.
    PageContext errorPageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
            "/WelriNix/View/error.jsp", true, 8192, true);
    try {
      String result = new CommandMan(request, response, getServletContext()).execute();
      if (!result.equals("NoError")) {
        throw new ServletException(result);
      }
    } catch (Exception e) {
      errorPageContext.handlePageException(e);
    } finally {
      JspFactory.getDefaultFactory().releasePageContext(errorPageContext);
    }
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
    doGet(request, response);
  }
}
