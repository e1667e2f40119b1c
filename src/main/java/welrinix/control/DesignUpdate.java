/*
 * Saves a board's design settings from an admin POST and redirects to the board. The flow
 * validates the board name and loads the board's current DesignConfig. It accepts either the
 * global admin flag or that board's own admin flag. It then reads the form fields, rejects the
 * first required field that is blank, and copies the values into the config. Finally it writes the
 * category list and saves the config file. Any exception, including the validation messages, goes
 * to error.jsp through handlePageException.
 */
package welrinix.control;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import welrinix.BoardConfig;
import welrinix.BoardUtil;
import welrinix.CategoryManager;
import welrinix.DesignConfig;

public class DesignUpdate extends HttpServlet {
    public DesignUpdate() {
        super();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PageContext pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
                "/WelriNix/View/error.jsp", true, 8 * 1024, true);
        HttpSession session = request.getSession();

        try {
            String dbTable = request.getParameter("dbTable");

            // A given name must have no path separator and must not be "." or "..". For example,
            // "free" passes and "../x" fails.
            if ((dbTable != null) && !isPlainName(dbTable)) {
                throw new ServletException("잘못된 데이타베이스 이름입니다.");
            }

            BoardConfig boardConfig = BoardConfig.getDefault(getServletContext());
            // The config starts from the board's stored settings. The setters below overwrite
            // them, and saveConfig writes the result back.
            DesignConfig designConfig = new DesignConfig();
            designConfig.init(getServletContext(), dbTable);

            boolean isAdmin = false;
            String adminPass = (String) session.getAttribute("AdminPass");
            // The key is built from the board name, so "free" looks up "free_AdminPass" and only
            // grants access to that board.
            String dbAdminPass = (String) session.getAttribute(request.getParameter("dbTable") + "_AdminPass");

            // Absent attributes become empty strings, so the equals checks below cannot throw and
            // an absent flag counts as not admin.
            if (adminPass == null) {
                adminPass = "";
            }

            if (dbAdminPass == null) {
                dbAdminPass = "";
            }

            // Either the site-wide flag or this board's own flag is enough.
            if (adminPass.equals("ok") || dbAdminPass.equals("ok")) {
                isAdmin = true;
            }

            if (!isAdmin) {
                throw new ServletException("관리자만 접근할 수 있습니다.");
            }

            // All values stay raw strings. Only the three HTML fields pass through
            // BoardUtil.toKor.
            String boardTitle = request.getParameter("boardTitle");
            String boardAdminName = request.getParameter("boardAdminName");
            String boardAdminPassword = request.getParameter("boardAdminPassword");
            String skinName = request.getParameter("skinName");
            // The category list has no blank check and is passed as it is to CategoryManager.save.
            String categoryString = request.getParameter("categoryString");
            String bgColor = request.getParameter("bgColor");
            String countInPage = request.getParameter("countInPage");
            String tableWidth = request.getParameter("tableWidth");
            String tableRowHeight = request.getParameter("tableRowHeight");
            String tableOverBgColor = request.getParameter("tableOverBgColor");
            String tableBgColor = request.getParameter("tableBgColor");
            String tableUpFontColor = request.getParameter("tableUpFontColor");
            String newsBgColor = request.getParameter("newsBgColor");
            String newsFontColor = request.getParameter("newsFontColor");
            String tableUpColor = request.getParameter("tableUpColor");
            String tableLineColor = request.getParameter("tableLineColor");
            String contentBgColor = request.getParameter("contentBgColor");
            String contentFontColor = request.getParameter("contentFontColor");
            String cellPadding = request.getParameter("cellPadding");
            String cellSpacing = request.getParameter("cellSpacing");
            String textAreaCols = request.getParameter("textAreaCols");
            String textAreaRows = request.getParameter("textAreaRows");
            String htmlStyle = BoardUtil.toKor(request.getParameter("htmlStyle"));
            String htmlHeader = BoardUtil.toKor(request.getParameter("htmlHeader"));
            String htmlFooter = BoardUtil.toKor(request.getParameter("htmlFooter"));
            String maxUploadLength = request.getParameter("maxUploadLength");

            // The checks run in this order, and the first blank field ends the request with its
            // own message. Nothing is written until every check passes. categoryString and the
            // three HTML fields are not checked.
            if (BoardUtil.isBlank(boardTitle)) {
                throw new ServletException("게시판 제목을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(boardAdminName)) {
                throw new ServletException("게시판 관리자 이름을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(boardAdminPassword)) {
                throw new ServletException("게시판 관리자 비밀번호를 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(skinName)) {
                throw new ServletException("스킨 이름을 선택하셔야 합니다.");
            }

            if (BoardUtil.isBlank(bgColor)) {
                throw new ServletException("배경 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(countInPage)) {
                throw new ServletException("페이지당 게시물 수를 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(tableWidth)) {
                throw new ServletException("테이블 넓이를 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(tableRowHeight)) {
                throw new ServletException("셀의 높이를 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(tableOverBgColor)) {
                throw new ServletException("MouseOver 배경 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(tableBgColor)) {
                throw new ServletException("테이블 배경 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(tableUpFontColor)) {
                throw new ServletException("테이블 상단 글꼴 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(tableUpColor)) {
                throw new ServletException("테이블 상단 틀 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(tableLineColor)) {
                throw new ServletException("테이블 선 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(newsBgColor)) {
                throw new ServletException("공지사항 배경 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(newsFontColor)) {
                throw new ServletException("공지사항 글꼴 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(contentBgColor)) {
                throw new ServletException("내용의 배경 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(contentFontColor)) {
                throw new ServletException("내용의 글꼴 색상을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(cellPadding)) {
                throw new ServletException("셀 내부간격을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(cellSpacing)) {
                throw new ServletException("셀 외부간격을 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(textAreaCols)) {
                throw new ServletException("텍스트 에어리어의 컬럼수를 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(textAreaRows)) {
                throw new ServletException("텍스트 에어리어의 줄수를 입력하셔야 합니다.");
            }

            if (BoardUtil.isBlank(maxUploadLength)) {
                throw new ServletException("최고 업로드 제한용량을 입력하셔야 합니다.");
            }

            // Each setter takes the string as submitted, except maxUploadLength, which is
            // converted below.
            designConfig.setBoardTitle(boardTitle);
            designConfig.setBoardAdminName(boardAdminName);
            designConfig.setBoardAdminPassword(boardAdminPassword);
            designConfig.setSkinName(skinName);
            designConfig.setBgColor(bgColor);
            designConfig.setCountInPage(countInPage);
            designConfig.setTableWidth(tableWidth);
            designConfig.setTableRowHeight(tableRowHeight);
            designConfig.setTableOverBgColor(tableOverBgColor);
            designConfig.setTableBgColor(tableBgColor);
            designConfig.setTableUpFontColor(tableUpFontColor);
            designConfig.setNewsBgColor(newsBgColor);
            designConfig.setNewsFontColor(newsFontColor);
            designConfig.setTableUpColor(tableUpColor);
            designConfig.setTableLineColor(tableLineColor);
            designConfig.setContentBgColor(contentBgColor);
            designConfig.setContentFontColor(contentFontColor);
            designConfig.setCellPadding(cellPadding);
            designConfig.setCellSpacing(cellSpacing);
            designConfig.setTextAreaCols(textAreaCols);
            designConfig.setTextAreaRows(textAreaRows);
            designConfig.setHtmlStyle(htmlStyle);
            designConfig.setHtmlHeader(htmlHeader);
            designConfig.setHtmlFooter(htmlFooter);
            // A value such as "1048576" becomes 1048576. A non-numeric value throws
            // NumberFormatException, which the outer catch turns into the error page before any
            // file is written.
            designConfig.setMaxUploadLength(Integer.parseInt(maxUploadLength));

            // CATEGORY.list is written into the board's directory before the config. If saveConfig
            // then fails, the category file has already changed.
            CategoryManager categoryManager = new CategoryManager();
            categoryManager.save(new File(getServletContext().getRealPath(designConfig.getBoardPath() + "CATEGORY.list")),
                categoryString);

            designConfig.saveConfig(); // 환경 설정값 파일 쓰기
            // Returns to the board view of the same board.
            response.sendRedirect(boardConfig.getServletUrl() + "WelriNix?dbTable=" + dbTable);
        } catch (Exception ex) {
            pageContext.handlePageException(ex);
        } finally {
            JspFactory.getDefaultFactory().releasePageContext(pageContext);
        }
    }

    // The design is changed only through design.jsp's POST form, never by a link (GET) from
    // another site.
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        super.doGet(request, response);
    }

    /**
     * True only when the name is a single path component other than "." or "..". For example,
     * "a/b" gives false.
     */
    private static boolean isPlainName(String name) {
        return new File(name).getName().equals(name) && !name.equals(".") && !name.equals("..");
    }
}
