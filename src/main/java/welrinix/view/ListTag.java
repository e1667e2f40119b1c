/*
 * Builds the HTML pieces of a board's list page. initTag reads the page number from the request
 * attribute page and the optional search, keyword and category parameters. It then loads either
 * the plain list plus notices or a filtered search list, computes the page total and prebuilds
 * every paging URL, so the later getters only assemble markup. A page walks rows with
 * getLineLength and setRow, and each row then feeds the view getters. initNews swaps the row array
 * to the notices and turns on notice coloring, and page numbers are grouped in tens.
 */
package welrinix.view;

import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

import welrinix.BoardUtil;
import welrinix.CategoryManager;
import welrinix.Record;

public class ListTag extends AbstractBoardTag {

	/**
	 * Rows that setRow walks: the current page's posts after initTag, or the notices after
	 * initNews.
	 */
	private Record[] recordArray;
	/**
	 * Notices shown on page 1 of an unfiltered list; in every other case initTag sets an empty
	 * array.
	 */
	private Record[] newsArray;

	/**
	 * 공지사항을 위한 전역변수
	 */
	boolean news_flag;

	private long currentPage;
	private long totalPageCount;
	private long totalCount;
	/**
	 * One-based group of ten page numbers that contains currentPage.
	 */
	private int pageGroup;

	private String search;
	private String keyword;
	private String category;
	private String readUrl;
	private String prevUrl;
	private String nextUrl;
	private String pageUrl;
	private String prevGroup;
	private String nextGroup;

	protected Record initTag(PageContext pageContext) throws ServletException {
		try {
			ServletRequest request = pageContext.getRequest();

			// The request attribute must hold a Long, or this cast throws ClassCastException.
			currentPage = ((Long)request.getAttribute("page")).longValue();

			news_flag = false;
			
			// Example: page 13 gives ceil(1.3) = 2, the group of pages 11 to 20, so prevGroup
			// points to page (2-1)*10-9 = 1 and nextGroup to page 21.
			pageGroup = (int)Math.ceil(currentPage / 10.0);			
			readUrl = listUrl + "&command=read&page=" + currentPage + "&idx=";
			pageUrl = listUrl + "&page=";
			prevUrl = pageUrl + (currentPage - 1);
			nextUrl = pageUrl + (currentPage + 1);
			prevGroup = pageUrl + ((pageGroup - 1)*10 - 9);
			nextGroup = pageUrl + ((pageGroup + 1)*10 - 9);

			// 검색 데이터를 구한다.
			search = BoardUtil.toKor(request.getParameter("search"));
			keyword = BoardUtil.toKor(request.getParameter("keyword"));
			category = BoardUtil.toKor(request.getParameter("category"));

            // An empty or literal "null" keyword means no search, and search is cleared with it,
            // so the search branch runs only for a real keyword or a category.
            if(keyword != null && (keyword.equals("") || keyword.equals("null"))) {				
            	search = null;
				keyword = null;
			}

			if(category != null && (category.equals("") || category.equals("null"))) {
				category = null;
			}

			// Without filters the total counts notices as well as posts.
			if(search == null && category == null) {
				totalCount = dataMan.getRowCount();
				totalCount = totalCount + dataMan.getNewsCount();
				recordArray = dataMan.getList(currentPage);

				// 첫번째 page 일 때만 공지사항 글이 출력된다.
				if(currentPage == 1) {
					newsArray = dataMan.getNewsList();
				} else {
					newsArray = new Record[0];
				}
				
			} else {
				// A filtered list counts only matching posts and shows no notices.
				totalCount = dataMan.getRowCount(keyword, search, category);

				recordArray = dataMan.getSearchList(currentPage, keyword, search, category);

				// The filters are appended to listUrl itself, and every URL is rebuilt from it, so
				// paging, read and write links keep the same filter.
				if(search != null) listUrl = listUrl + "&search=" + URLEncoder.encode(search);
				if(keyword != null) listUrl = listUrl + "&keyword=" + URLEncoder.encode(keyword);
				if(category != null) listUrl = listUrl + "&category=" + URLEncoder.encode(category);

		 		readUrl = listUrl + "&command=read&page=" + currentPage + "&idx=";
				pageUrl = listUrl + "&page=";
				prevUrl = pageUrl + (currentPage - 1);
				nextUrl = pageUrl + (currentPage + 1);
				prevGroup = pageUrl + ((pageGroup - 1)*10 - 9);
				nextGroup = pageUrl + ((pageGroup + 1)*10 - 9);
				writeUrl = listUrl + "&command=write";

				newsArray = new Record[0];
			}

			// countInPage must be a positive integer: text throws NumberFormatException, and zero
			// fails in the modulo below.
			int nCountInPage = Integer.parseInt(designConfig.getCountInPage());

			// Ceiling division: 25 rows at 10 per page leave remainder 5, giving 2 + 1 = 3 pages;
			// 20 rows give exactly 2.
			if((totalCount % nCountInPage) > 0) {
				totalPageCount = (totalCount / nCountInPage) + 1;
			} else {
				totalPageCount = totalCount / nCountInPage;
			}

			// An empty board still reports one page, so the page links and the LAST link point to
			// page 1.
			if(totalPageCount == 0) totalPageCount = 1;

			// Returns the first row of the page, or null when the page has no rows.
			if(recordArray.length <= 0) {
				return null;
			} else {
				return recordArray[0];
			}

		} catch(SQLException e) {
			// SQL errors are rethrown as ServletException carrying only the message.
			throw new ServletException(e.getMessage());
		}
	}

	/**
	 * Indents two &nbsp; per reply depth, links to readUrl plus idx, and picks the reply icon when
	 * refer is nonzero. It colors notices and bolds each keyword match when the search field
	 * contains subject.
	 */
	public String getSubjectView() {
		StringBuffer str = new StringBuffer();

		for(int i=0; i<record.getDepth(); i++) {
			str.append("&nbsp;&nbsp;");
		}

		str.append("<A HREF=");
		str.append(readUrl);
		str.append(record.getIdx());
		str.append(">");

		if(record.getRefer() != 0) {
		    str.append("<IMG SRC=");
			str.append(imageUrl);
			str.append("reply_small.gif ALIGN=ABSTOP BORDER=0> ");
		} else {
			str.append("<IMG SRC=");
			str.append(imageUrl);
			str.append("list_templete.gif ALIGN=ABSTOP BORDER=0> ");
		}

		//공지사항 글일 때는 글색상을 변경한다.
		if(news_flag) {
			insertFontColor(str);
		}

        String original_content = super.getSubjectView();

		if(keyword != null && search != null && search.indexOf("subject") != -1) {
			int nIndex = 0;
			int nSearchStartIndex = 0;

			String start_content = "";
			String end_content = "";

			while((nIndex = original_content.indexOf(keyword, nSearchStartIndex)) != -1) {

				start_content = original_content.substring(0, nIndex);

				nSearchStartIndex = nIndex + keyword.length();

				end_content = original_content.substring(nSearchStartIndex);

                 original_content = start_content + "<B>" + keyword + "</B>" + end_content;

				// Adding 7, the length of "<B>" plus "</B>", resumes after the closing tag so the
				// wrapped keyword is not matched again. Example: keyword "ab" in "xab ab" becomes
				// "x<B>ab</B> ab", and the search resumes at 1+2+7 = 10, the space before the
				// second ab.
				nSearchStartIndex = nSearchStartIndex + 7;
			}
		}
         str.append(original_content);	
	
		if(news_flag) {
			endFontTag(str);
		}

		str.append("</A>");
		return str.toString();
	}

	/**
	 * A nonempty email wraps the name in a mailto link; getEmail must not return null.
	 */
	public String getNameView() {
		StringBuffer str = new StringBuffer();

		if(record.getEmail().equals("")) {
			if(news_flag) {
				insertFontColor(str);
			}

			str.append(super.getNameView());

			if(news_flag) {
				endFontTag(str);
			}
		} else {
			str.append("<A HREF=MAILTO:");
			str.append(record.getEmail());
			str.append(">");

			if(news_flag) {
				insertFontColor(str);
			}

			str.append(super.getNameView());

			if(news_flag) {
				endFontTag(str);
			}

			str.append("</A>");
		}

		return str.toString();
	}

	public String getDateView() {
		StringBuffer str = new StringBuffer();

		if(news_flag) {
			insertFontColor(str);
		}

		// Drops the first two characters and turns each hyphen into a dot, so a value shaped
		// yyyy-MM-dd becomes yy.MM.dd.
		str.append(super.getDateView().substring(2).replace('-','.'));

		if(news_flag) {
			endFontTag(str);
		}

		return str.toString();
	}

	public String getEmailView() {
		StringBuffer str = new StringBuffer();

		if(news_flag) {
			insertFontColor(str);
		}

		str.append(super.getEmailView());

		if(news_flag) {
			endFontTag(str);
		}

		return str.toString();
	}

	public String getCountView() {
		StringBuffer str = new StringBuffer();

		if(news_flag) {
			insertFontColor(str);
		}

		str.append(super.getCountView());

		if(news_flag) {
			endFontTag(str);
		}

		return str.toString();
	}

	public long getCurrentPage() {
		return currentPage;
	}

	public long getTotalPageCount() {
		return totalPageCount;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public String getKeyword() throws SQLException {
		if(search != null) {
			// The keyword comes from the request, so it is escaped before being echoed into the
			// page.
			return "<B>키워드 '" + escapeHtml(keyword) + "' <A HREF=" + designConfig.getBoardListUrl() + ">[취소]</A> : </B>";
		} else {
			return "<B>검색어 없음 : </B> ";
		}
	}

	public String getPrevButton() throws ServletException {
	
		StringBuffer str = new StringBuffer();

		// No previous link on page 1.
		if(currentPage - 1 != 0) {
			str.append("<A HREF=");
			str.append(prevUrl);
			str.append("><IMG SRC=");
			str.append(imageUrl);
			str.append("prev.gif BORDER=0></A>");
		}

		return str.toString();
	}

	public String getNextButton() throws ServletException {
		StringBuffer str = new StringBuffer();

		// The next link appears only while another page exists.
		if(currentPage + 1 <= totalPageCount) {
			str.append("<A HREF=");
			str.append(nextUrl);
			str.append("><IMG SRC=");
			str.append(imageUrl);
			str.append("next.gif BORDER=0></A>");
		}

		return str.toString();
	}

	/**
	 * Emits FIRST, a previous-group link, up to ten page numbers, a next-group link and LAST. The
	 * current page is shown as colored text rather than a link.
	 */
	public String getPageLink() throws ServletException {
		StringBuffer pageLink = new StringBuffer();

		pageLink.append("<A HREF=");
		pageLink.append(pageUrl + 1);
		pageLink.append(">");
		pageLink.append("[FIRST]");
		pageLink.append("</A>.");

		//이전 페이지 그룹 링크
		if(pageGroup - 1 != 0) {
			pageLink.append("<A HREF=");
			pageLink.append(prevGroup);
			pageLink.append(">[이전]</A>");
		}

        pageLink.append("..");
		for(int i=pageGroup*10 - 9; i<=pageGroup*10; i++) {
			if (i == currentPage) {
				pageLink.append("<FONT COLOR=" + designConfig.getTableUpFontColor() + " STYLE=BACKGROUND-COLOR:" + designConfig.getTableUpColor() + ">[" + i + "]</FONT>");

			} else {
				pageLink.append("<A HREF=" + pageUrl + i + ">" + "[" + i + "]</A>");  
			}

			// Stops at the last page, so a final group can be short: with 23 pages, group 3 lists
			// only 21 to 23.
			if(i == totalPageCount) {
				break;
			}
		}
		pageLink.append("..");

		//다음 페이지 그룹 링크
		if(pageGroup + 1 <= (int)Math.ceil(totalPageCount / 10.0)) {
			pageLink.append("<a href=");
			pageLink.append(nextGroup);
			pageLink.append(">[다음]</A></FONT>");
		}

		pageLink.append(".<A HREF=");
		pageLink.append(pageUrl + totalPageCount);
		pageLink.append(">");
		pageLink.append("[LAST]");
		pageLink.append("</A>");

		return pageLink.toString();
	}

	public String getCategoryLink() throws ServletException {
		StringBuffer categoryLink = new StringBuffer();

		try {
			CategoryManager categoryMan = new CategoryManager();
			// Categories come from CATEGORY.list in the board directory, resolved to a file path
			// through the servlet context.
			categoryMan.load(application.getRealPath(designConfig.getBoardPath() + "CATEGORY.list"));

			categoryLink.append("<FORM NAME=categoryForm METHOD=GET><SELECT NAME=category onchange=category_change()>\r\n");
			categoryLink.append("<OPTION VALUE=전체>전체</OPTION>");

			String categoryArray[] = categoryMan.getCategoryList();

			for(int i=0; i < categoryArray.length; i++) {
				categoryLink.append("<OPTION VALUE=");
				categoryLink.append(categoryArray[i]);

				// When no category filter is active, category is null, equals returns false and no
				// option is preselected.
				if(categoryArray[i].equals(category)) {
					categoryLink.append(" SELECTED");
				}

				categoryLink.append(">");
				categoryLink.append(categoryArray[i]);
				categoryLink.append("</OPTION>");
			}

			categoryLink.append("\r\n</SELECT>\r\n");
		} catch(Exception e) {
			// Any load or read failure is rethrown as ServletException with its message.
			throw new ServletException(e.getMessage());
		}

		return categoryLink.toString();
	}

	public void setRow(int nRow) {
		// nRow must lie in 0 to getLineLength()-1.
		record = recordArray[nRow];
	}

	public int getLineLength() {
		return recordArray.length;
	}

	public Record getCurrentRecord() {
		return record;
	}

	public void initNews() throws SQLException {

		/**
		 * 공지사항 글을 넘기기 위해서 생성한 코드.
		 */
		if(newsArray != null) {
			// After this call, setRow and getLineLength walk the notices, and news_flag stays on
			// until initTag runs again, so every view getter wraps its output in the notice font
			// color.
			recordArray = newsArray;
			news_flag = true;
		} else {
			recordArray = new Record[0];
		}

		if(search != null) {
			// With an active search, no notice rows are shown.
			recordArray = new Record[0];
		}

	}

	/**
	 * 글색상을 바꾸는 함수
	 */
	private void insertFontColor(StringBuffer str) {
		str.append("<FONT COLOR=");
		str.append(designConfig.getNewsFontColor());
		str.append(">");
	}

	private static String escapeHtml(String s) {
		// Null stays null; otherwise the five HTML-special characters &, <, >, " and ' become
		// entities.
		if(s == null) return null;
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * 공지사항시의 end tag
	 */
	private void endFontTag(StringBuffer str) {
		str.append("</FONT>");
	}
}
