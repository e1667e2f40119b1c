<%@ include file="head.jspf" %>
<%
  ReadTag tag = new ReadTag();
  tag.setPageContext(pageContext);
  welrinix.Record record = tag.getCurrentRecord();
%>
<TABLE WIDTH=100% CELLPADDING=3 CELLSPACING=0>
<TR BGCOLOR=<%= design.getTableUpColor() %> HEIGHT=<%= design.getTableRowHeight() %>>
<TD><FONT COLOR=<%= design.getTableUpFontColor() %>>[<%= tag.getCategoryView() %>] <%= tag.getSubjectView() %></FONT></TD>
<TD ALIGN=RIGHT><FONT COLOR=<%= design.getTableUpFontColor() %>><%= tag.getNumberView() %></FONT></TD></TR>
<TR><TD>글쓴이 : <%= tag.getNameView() %></TD><TD ALIGN=RIGHT><%= tag.getDateView() %> <%= tag.getUpTimeView() %> 조회 <%= tag.getCountView() %></TD></TR>
<% if (record.getFileName() != null) { %>
<TR><TD COLSPAN=2>첨부 : <%= tag.getNamedDownloadView() %> (<%= tag.getDownloadLengthView() %>kb) 다운로드 <%= tag.getDownloadCountView() %></TD></TR>
<% } %>
<TR><TD COLSPAN=2 HEIGHT=1 BGCOLOR=<%= design.getTableLineColor() %>></TD></TR>
<TR><TD COLSPAN=2 BGCOLOR=<%= design.getContentBgColor() %>><FONT COLOR=<%= design.getContentFontColor() %>><%= tag.getContentView() %></FONT></TD></TR>
<TR><TD COLSPAN=2 HEIGHT=1 BGCOLOR=<%= design.getTableLineColor() %>></TD></TR>
<% for (int i = 0; i < tag.getCommentRowLength(); i++) {
     tag.setCommentRow(i); %>
<TR><TD><B><%= tag.getCommentName() %></B> : <%= tag.getCommentContent() %></TD>
<TD ALIGN=RIGHT><%= tag.getCommentDate() %> <%= tag.getCommentDeleteButton() %></TD></TR>
<% } %>
<TR><TD COLSPAN=2>
<FORM METHOD=POST ACTION="<%= boardConfig.getControlUrl() %>CommentWrite">
<%= keep %><INPUT TYPE=HIDDEN NAME=idx VALUE=<%= record.getIdx() %>>
이름 <INPUT TYPE=TEXT NAME=commentName SIZE=10> 비밀번호 <INPUT TYPE=PASSWORD NAME=commentPassword SIZE=10><BR>
<TEXTAREA NAME=commentContent COLS=<%= design.getTextAreaCols() %> ROWS=3></TEXTAREA>
<INPUT TYPE=SUBMIT VALUE="코멘트">
</FORM>
</TD></TR>
<TR><TD COLSPAN=2>이전 글 : <%= tag.getPrevShortcut() %></TD></TR>
<TR><TD COLSPAN=2>다음 글 : <%= tag.getNextShortcut() %></TD></TR>
<TR><TD COLSPAN=2 ALIGN=RIGHT><%= tag.getListButton() %> <%= tag.getReplyButton() %> <%= tag.getModifyButton() %> <%= tag.getDeleteButton() %> <%= tag.getWriteButton() %></TD></TR>
</TABLE>
<%@ include file="foot.jspf" %>
