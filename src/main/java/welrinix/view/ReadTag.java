/*
 * Builds the HTML pieces of a post's read page. initTag takes the idx parameter, loads that post
 * and its comments, extends listUrl with the page parameter and builds the reply, modify, delete
 * and neighbor-read URLs. It then finds the previous and next posts, using a filter-aware lookup
 * when a search or category is active. Notices, marked by a virtual number of -1, get their own
 * neighbor lookup, show 공지 as their number and have no reply button. Comment getters read cRecord,
 * which starts at the first comment and is moved by setCommentRow.
 */
package welrinix.view;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

import welrinix.BoardUtil;
import welrinix.CommentDataMan;
import welrinix.CommentRecord;
import welrinix.Record;

public class ReadTag extends AbstractBoardTag {

	// 이전, 다음 글 정보
	private Record prevRec;
	/**
	 * Neighbor posts; either stays null when there is none, and the shortcut getters then show "-
	 * No More -".
	 */
	private Record nextRec;
	
	/**
	 * 코멘트
	 */
    protected CommentRecord cRecord;
    protected CommentRecord cRecordArray[];
	protected CommentDataMan cDataMan;

	// 검색 변수
	private String search;
	private String keyword;
	private String category;
	private String readUrl;
	private String replyUrl;
	private String modifyUrl;
	private String deleteUrl;

	protected Record initTag(PageContext pageContext)
	                  throws ServletException {

        try {

			ServletRequest request = pageContext.getRequest();

			// idx 파라미터를 받는다.
			long idx = Long.parseLong(request.getParameter("idx"));

			// idx로 테이블에서 글을 읽는다.
			Record return_record = new Record(dataMan.readDB(idx));
				
			// 코멘트 데이터 설정
			cDataMan = new CommentDataMan ();
			// The comment manager shares the page context, table and connection held by the base
			// tag.
			cDataMan.init (pageContext, dbTable, con);

			//코멘트를 가져온다.
			if (return_record!=null)
			{
				cRecordArray = cDataMan.read (return_record.getIdx());				
				if (cRecordArray.length != 0)
				{
					cRecord = cRecordArray[0];
				}
			}				

			// String.valueOf turns a missing page parameter into the text "null" before encoding.
			listUrl = listUrl + "&page=" + URLEncoder.encode(String.valueOf(request.getParameter("page")));
			readUrl = listUrl + "&command=read&idx=";
			replyUrl = listUrl + "&command=reply&idx=" + idx;
			modifyUrl = listUrl + "&command=modify&idx=" + idx;
			deleteUrl = listUrl + "&command=delete&idx=" + idx;

			// 검색 데이터를 구한다.
			search = BoardUtil.toKor(request.getParameter("search"));
			keyword = BoardUtil.toKor(request.getParameter("keyword"));
			category = BoardUtil.toKor(request.getParameter("category"));

			// Same rule as the list page: an empty or literal "null" keyword cancels the search
			// field too.
			if(keyword != null && (keyword.equals("") || keyword.equals("null"))) {
				search = null;
				keyword = null;
			}

			if(search == null && category == null) {
				// A virtual number of -1 marks a notice, so its neighbors come from the notice
				// lookup keyed by idx; other posts step by virtual number.
				if(return_record.getVirtual() == -1) {
			 		prevRec = dataMan.getPrevNewscut(return_record.getIdx());
			 		nextRec = dataMan.getNextNewscut(return_record.getIdx());
			 	} else {
			 		prevRec = dataMan.getPrevShortcut(return_record.getVirtual());
			 		nextRec = dataMan.getNextShortcut(return_record.getVirtual());
			 	}
			} else {
				// With an active filter, neighbors are taken within the matching posts, and the
				// URLs are rebuilt so the filter survives navigation.
				prevRec = dataMan.getPrevShortcut(return_record.getVirtual(), keyword, search, category);
		 		nextRec = dataMan.getNextShortcut(return_record.getVirtual(), keyword, search, category);

				if(search != null) {
					listUrl = listUrl + "&search=" + URLEncoder.encode(search);
				}

				if(keyword != null) {
					listUrl = listUrl + "&keyword=" + URLEncoder.encode(keyword);
				}

				if(category != null) {
					listUrl = listUrl + "&category=" + URLEncoder.encode(category);
				}

				readUrl = listUrl + "&command=read&idx=";
				replyUrl = listUrl + "&command=reply&idx=" + idx;
				modifyUrl = listUrl + "&command=modify&idx=" + idx;
				deleteUrl = listUrl + "&command=delete&idx=" + idx;
			}
		
		 	return return_record;
        } catch (SQLException e) {
			throw new ServletException(e.getMessage());
        }
	}
   
	public String getNumberView() {
		StringBuffer str = new StringBuffer();

		if(record.getVirtual() == -1) {
			str.append("공지");
		} else {
		    str.append(String.valueOf(record.getVirtual()));
			str.append("번");
		}

		return str.toString();
	}

	public String getNameView() {
		StringBuffer str = new StringBuffer();

		str.append(super.getNameView());
		str.append("[");

		// An empty email shows a "no email" placeholder instead of a mailto link.
		if(record.getEmail().equals("")) {
			str.append("EM@IL");
			str.append(" ");
			str.append("없음");
		} else {
			str.append("<A HREF=MAILTO:");
			str.append(record.getEmail());
			str.append(">");
			str.append(record.getEmail());
			str.append("</A>");
		}

		str.append("]");
		return str.toString();
	}

	// 본문을 줄 단위로 읽어 검색어를 굵게 표시하고 공백과 탭을 HTML로 바꾼다.
	public String getContentView() throws ServletException {
		try {

			BufferedReader br = record.getBufferedContent();

			String content;
			StringBuffer str = new StringBuffer();
            
			while((content = br.readLine()) != null) {
				//key 값으로 검색한다.
				String original_content = content;

		        // Highlighting applies only when the search field contains the text content.
		        if (keyword != null && search != null && search.indexOf("content") != -1 ) {

				    int nIndex = 0;
					int nSearchStartIndex = 0;

					String start_content = "";
					String end_content = "";
            
					while((nIndex = original_content.indexOf(keyword, nSearchStartIndex)) != -1) {
						start_content = original_content.substring(0, nIndex);
						nSearchStartIndex = nIndex + keyword.length();
						end_content = original_content.substring(nSearchStartIndex);
						original_content = start_content + "<B>" + keyword + "</B>" + end_content;
						// Skips the 7 characters of the inserted "<B>" and "</B>" so the bolded
						// keyword is not found again.
						nSearchStartIndex = nSearchStartIndex + 7;
	 				}
				}

				str.append(original_content + "<BR>\r\n");
            }

			content = str.toString();
    
			// 공백 4칸이 나오면 첫 공백을 '&nbsp;' 2개로 치환한다.
			int nIndex = 0;
           
			// Each match turns the first space of a four-space run into two &nbsp; and retries at
			// the same spot, so a run of 5 spaces ends as four &nbsp; followed by 3 spaces.
			while((nIndex = content.indexOf("    ", nIndex)) != -1) {
				content = content.substring(0, nIndex) + "&nbsp;&nbsp;" + content.substring(nIndex + 1);
			}
 
			// 탭을 '&nbsp;' 4개로 치환한다.
			nIndex = 0;

			// Every tab is replaced, and the loop ends because the replacement contains no tab.
			while((nIndex = content.indexOf("\t", nIndex)) != -1) {
				content = content.substring(0, nIndex) + "&nbsp;&nbsp;&nbsp;&nbsp;" + content.substring(nIndex + 1);
			}

			return content;

		} catch(IOException e) {
			throw new ServletException(e.getMessage());
		}
	}

	public String getReplyButton() {
		// No reply button for notices (virtual -1) or for a virtual number of 0.
		if(record.getVirtual() <= 0) return "";

		StringBuffer str = new StringBuffer();

		str.append("<A HREF=");
		str.append(replyUrl);
		str.append("><IMG SRC=");
		str.append(imageUrl);
		str.append("reply.gif BORDER=0></A>");

		return str.toString();
	}

	public String getModifyButton() {
		StringBuffer str = new StringBuffer();

		str.append("<A HREF=");
		str.append(modifyUrl);
		str.append("><IMG SRC=");
		str.append(imageUrl);
		str.append("modify.gif BORDER=0></A>");

		return str.toString();
	}

	public String getDeleteButton() {
		StringBuffer str = new StringBuffer();

		str.append("<A HREF=");
		str.append(deleteUrl);
		str.append("><IMG SRC=");
		str.append(imageUrl);
		str.append("delete.gif BORDER=0></A>");

		return str.toString();
	}

	/**
	 * Links use readUrl, which already carries the page and any active filter.
	 */
	public String getPrevShortcut() {
		StringBuffer str = new StringBuffer();

		if(prevRec != null) {
			str.append("<A HREF=");
			str.append(readUrl);
			str.append(prevRec.getIdx());
			str.append(">");
			str.append(prevRec.getSubject());
			str.append(" ··· [");
			str.append(prevRec.getName());
			str.append("]</A><BR>");
		} else {
			str.append("- No More -");
		}

		return str.toString();
	}
	
	public String getNextShortcut() {
		StringBuffer str = new StringBuffer();

		if(nextRec != null) {
			str.append("<A HREF=");
			str.append(readUrl);
			str.append(nextRec.getIdx());
			str.append(">");
			str.append(nextRec.getSubject());
			str.append(" ··· [");
			str.append(nextRec.getName());
			str.append("]</A><BR>");
		} else {
			str.append("- No More -");
		}

		return str.toString();
	}
	
	
	/*************************************************************************
	  자유게시판 코멘트 기능
	*************************************************************************/	
    //커멘트 이름
	public String getCommentName()
	{
		  // The comment getters need cRecord set, either by initTag finding a comment or by
		  // setCommentRow.
		  return cRecord.getName();
	}
	//커멘트 내용
	public String getCommentContent()
	{

		// Each CRLF becomes <BR>, and the search restarts from the start each time; it ends
		// because <BR> has no CRLF. A lone LF is left as it is.
		String str = cRecord.getContent();

		int n = 0;
		String bef_str = null, af_str = null;		

		//해당 문자열안에 엔터키가 있느냐를 검색한다.
        while((n = str.indexOf("\r\n")) != -1) {
			bef_str = str.substring(0,n);
			af_str = str.substring(n+2);
            //\r\n을 <br>로 교체한다.
			str = bef_str + "<BR>" + af_str;

		}
		
		str = "<SPAN STYLE=\"font-family: '굴림', '굴림체'; font-size: 9pt; line-height:130%; word-break:break-all\">" + str + "</SPAN>";
		return  str;
	}		
	//커멘트 날짜
	public String getCommentDate()
	{
		  return cRecord.getDate();
	}

	//커멘트 삭제 버턴
	public String getCommentDeleteButton()
	{
		StringBuffer str = new StringBuffer ();
		str.append ("<A HREF=");
		// listUrl at this point includes the page and any filter, so deleting a comment keeps the
		// reader's context.
		str.append (listUrl + "&command=del_comment&idx=");
		str.append (cRecord.getIdx());
		str.append (">");
		str.append ("<IMG SRC=");
		str.append (designConfig.getImageUrl() + "del_comment.gif");
		str.append (" ALIGN=ABSMIDDLE BORDER=0 ALT=\"코멘트 삭제\">");
		str.append ("</A>");

		return str.toString(); 
	}
	public void setCommentRow(int index) {
		// index must lie in 0 to getCommentRowLength()-1.
		cRecord = cRecordArray[index];
	}
	
	public int getCommentRowLength() {
		// cRecordArray is assigned only in initTag.
		return cRecordArray.length;
	}
	
	/*************************************************************************/

	public Record getCurrentRecord () {
		return record;
	}
	
	
}
