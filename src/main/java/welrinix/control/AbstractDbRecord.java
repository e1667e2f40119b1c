package welrinix.control;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import kr.pe.pino.sql.PartRequest;

import welrinix.DataMan;
import welrinix.DesignConfig;

/**
 * 글 작성 시 디비에 기록하는 공통 부분
 * 각기의 화일에서 execRecordDB메소드만 재정의 함
 */
abstract public class AbstractDbRecord extends HttpServlet {
    /**
     * Disk directory for this request's upload, taken from the board's upload path. It is set in
     * doPost just before upload().
     */
    private String savePath;
    // 요청에서 구한 세션 객체
    protected HttpSession session;

    // 작업이 끝난 후 리다이렉트될 URL
    protected String redirectUrl;

    // 폼에서 넘어온 html_flag 값
    protected boolean html_flag;

    // doGet으로 넘어온 request, response도 doPost에서 처리된다.
    // 위의 필드는 요청마다 다시 쓰므로 한 번에 한 요청만 처리한다.
    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // 요청에서 세션에 대한 정보를 구한다.
        this.session = request.getSession();

        // The content type is set before anything is written, so both the redirect and the error
        // page go out as EUC-KR.
        response.setContentType("text/html; charset=EUC-KR");

        ServletContext servletContext = null;
        DataMan dataMan = null;
        PartRequest uploadRequest = null;
        PageContext errorPageContext = null;
        try {
            // The page context is built first so that any exception in the try block can be passed
            // to error.jsp from the catch block.
            errorPageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
                    "/WelriNix/View/error.jsp", true, 8192, true);

            uploadRequest = new PartRequest(request);

            String dbTable = uploadRequest.getParameter("dbTable");

            servletContext = getServletContext();
            DesignConfig designConfig = new DesignConfig();
            designConfig.init(servletContext, dbTable);
            dataMan = new DataMan();
            dataMan.startDataMan(errorPageContext, uploadRequest.getParameter("dbTable"));

            // 크기 제한 - maxUploadLength는 MB 단위이다. 그래서 1024*1024를 곱해준다.
            uploadRequest.setMaxUploadLength(designConfig.getMaxUploadLength() * 1024 * 1024);

            // 파일 업로드
            this.savePath = servletContext.getRealPath(designConfig.getUploadPath());
            // The size limit must already be set when upload() runs. For example,
            // maxUploadLength=5 gives 5 * 1024 * 1024 = 5,242,880 bytes.
            uploadRequest.upload(this.savePath);
            // This is true only for "true" in any letter case. A missing value or any other text
            // gives false.
            this.html_flag = new Boolean(uploadRequest.getParameter("html_flag"));

            // 작업이 성공했을 때 리디렉션될 페이지
            this.redirectUrl = designConfig.getBoardListUrl();

            String nowpage = uploadRequest.getParameter("page");
            // A missing page and the literal text "null" both fall back to page 1.
            if (nowpage == null || nowpage.equals("null"))
                nowpage = "1";

            // The list URL is expected to already hold a query string, because every parameter
            // here is joined with '&'.
            this.redirectUrl += "&page=" + nowpage;

            // 검색 조건이나 카테고리가 넘어왔으면 다시 파라메터를 붙힌다.
            String search = uploadRequest.getParameter("search");
            String keyword = uploadRequest.getParameter("keyword");
            String category = uploadRequest.getParameter("category");
            if (search != null && !search.equals("null"))
                this.redirectUrl += "&search=" + URLEncoder.encode(search);

            if (keyword != null && !keyword.equals("null"))
                this.redirectUrl += "&keyword=" + URLEncoder.encode(keyword);

            if (category != null && !category.equals("null"))
                this.redirectUrl += "&category=" + URLEncoder.encode(category);

            // upFileName은 null일수도 있으므로 이를 구분마다 대비해 줘야한다.
            execRecordDB(dataMan, uploadRequest, uploadRequest.getUpFileName(), getKind(designConfig, uploadRequest.getUpFileName()));
            // The redirect is sent only if execRecordDB returned without throwing. Otherwise the
            // error page is shown instead.
            response.sendRedirect(this.redirectUrl);
        } catch (Exception e) {
            errorPageContext.handlePageException(e);
        } finally {
            // DataMan is ended on every path, including failure, once it has been started.
            if (dataMan != null)
                dataMan.endDataMan();
            JspFactory.getDefaultFactory().releasePageContext(errorPageContext);
        }
    }

    /**
     * upFileName is null when no file came with the form. kind is then "standard". It is "unknown"
     * when no icon exists for the extension.
     */
    abstract protected void execRecordDB(DataMan dataMan, PartRequest uploadRequest, String upFileName, String kind) throws SQLException;

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * 업로드한 파일의 종류를 아이콘명으로 리턴한다.
     * 아이콘 종류는 파일 확장자명으로 한다.
     */
    private String getKind(DesignConfig designConfig, String upFileName)
            throws ServletException {
        // 반환할 아이콘 확장자(.을 뺀 확장자)
        String kind = null;
        if (upFileName == null) {
            kind = "standard";
        } else {
            // The text after the last '.' is lowercased, so "Report.PDF" gives "pdf". A name with
            // no dot gives the whole name, so "README" gives "readme".
            kind = upFileName.substring(upFileName.lastIndexOf('.') + 1).toLowerCase();    // 확장자명
            // 리얼 패스
            String realPath = getServletContext().getRealPath(
                    designConfig.getImagePath() + "type_icon");
            // 업로드한 파일의 확장자 이미지가 서버상에 미리 저장되어 있는지 확인한다.
            if (!new File(realPath, kind + ".gif").exists())
                kind = "unknown";
        }
        // An icon name is always returned, never null.
        return kind;
    }
}
