/*
 * Adds a comment to a post. It fills a CommentRecord from the posted name, content and password,
 * with the post's idx as refer, and writes it through CommentDataMan. It then increments the
 * post's comment count and redirects back to the post in read mode, carrying over the list page
 * and any search, keyword and category. Failures, including a missing or non-numeric idx, go to
 * error.jsp.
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

import welrinix.BoardUtil;
import welrinix.CommentDataMan;
import welrinix.CommentRecord;
import welrinix.DesignConfig;

public class CommentWrite extends HttpServlet {
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // 에러메세지를 남기기 위함
        PageContext errorPageContext = JspFactory.getDefaultFactory().getPageContext(this, request,
                response, "/WelriNix/View/error.jsp", true, 8192, true);
        String dbTable = request.getParameter("dbTable");
        try {
            CommentDataMan dataMan = new CommentDataMan();
            DesignConfig designConfig = new DesignConfig();
            designConfig.init(getServletContext(), dbTable);
            // idx is parsed before anything is written, so a bad value stops the request with no
            // record created.
            long idx = Long.parseLong(request.getParameter("idx"));

            CommentRecord commentRecord = new CommentRecord();
            commentRecord.setName(request.getParameter("commentName"));
            commentRecord.setContent(request.getParameter("commentContent"));
            commentRecord.setPassword(request.getParameter("commentPassword"));
            commentRecord.setRefer(idx);

            dataMan.init(errorPageContext, dbTable);
            try {
                // 새 번호(MAX+1)를 읽고 코멘트를 넣는 사이에 다른 코멘트가 끼어들지 않게 한다.
                synchronized (CommentDataMan.class) { dataMan.write(commentRecord); }
                // This runs after the lock is released. The release in finally frees the data
                // manager even when write or this call throws.
                dataMan.increaseComment(idx);
            } finally {
                dataMan.release();
            }

            // page is appended exactly as received, so a missing page parameter becomes the text
            // "null" in the URL.
            String newUrl = designConfig.getBoardListUrl() + "&command=read&page="
                    + request.getParameter("page") + "&idx=" + idx;

            // 검색 조건이나 카테고리가 넘어왔으면 다시 파라메터를 붙힌다.
            String search = BoardUtil.toKor(request.getParameter("search"));
            String keyword = BoardUtil.toKor(request.getParameter("keyword"));
            String category = BoardUtil.toKor(request.getParameter("category"));
            // The literal text "null" counts as absent. For search "subject" and keyword "hi" with
            // no category, the URL gains "&search=subject&keyword=hi".
            if (search != null && !search.equals("null"))
                newUrl += "&search=" + URLEncoder.encode(search);

            if (keyword != null && !keyword.equals("null"))
                newUrl += "&keyword=" + URLEncoder.encode(keyword);

            if (category != null && !category.equals("null"))
                newUrl += "&category=" + URLEncoder.encode(category);
            response.sendRedirect(newUrl);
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
