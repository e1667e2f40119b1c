<%@ include file="head.jspf" %>
<%
  ListTag news = new ListTag();
  news.setPageContext(pageContext);
  news.initNews();
  ListTag list = new ListTag();
  list.setPageContext(pageContext);
  ListTag[] parts = { news, list };
%>
<SCRIPT>
function category_change() {
  var form = document.categoryForm;
  if (form.category.selectedIndex == 0) location.href = "<%= design.getBoardListUrl() %>";
  else form.submit();
}
</SCRIPT>
<TABLE WIDTH=100% CELLPADDING=0 CELLSPACING=0>
<TR><TD><%= list.getKeyword() %> 전체 <%= list.getTotalCount() %>개, <%= list.getCurrentPage() %>/<%= list.getTotalPageCount() %> 페이지</TD>
<TD ALIGN=RIGHT><%= list.getCategoryLink() %><INPUT TYPE=HIDDEN NAME=dbTable VALUE="<%= dbTable %>"></FORM></TD></TR>
</TABLE>
<TABLE WIDTH=100% CELLPADDING=2 CELLSPACING=0>
<TR BGCOLOR=<%= design.getTableUpColor() %> HEIGHT=<%= design.getTableRowHeight() %>>
<% String[] heads = { "번호", "분류", "제목", "이름", "날짜", "조회", "파일" };
   for (int h = 0; h < heads.length; h++) { %><TD ALIGN=CENTER><FONT COLOR=<%= design.getTableUpFontColor() %>><%= heads[h] %></FONT></TD><% } %>
</TR>
<% for (int p = 0; p < parts.length; p++) {
     ListTag tag = parts[p];
     String rowColor = tag == news ? design.getNewsBgColor() : design.getTableBgColor();
     for (int i = 0; i < tag.getLineLength(); i++) {
       tag.setRow(i); %>
<TR BGCOLOR=<%= rowColor %> HEIGHT=<%= design.getTableRowHeight() %>
    onMouseOver="this.style.backgroundColor='<%= design.getTableOverBgColor() %>'" onMouseOut="this.style.backgroundColor='<%= rowColor %>'">
<TD ALIGN=CENTER><%= tag.getNumberView() %></TD>
<TD ALIGN=CENTER><%= tag.getCategoryView() %></TD>
<TD><%= tag.getSubjectView() %> <%= tag.getCommentCountView() %></TD>
<TD ALIGN=CENTER><%= tag.getNameView() %></TD>
<TD ALIGN=CENTER><%= tag.getDateView() %></TD>
<TD ALIGN=CENTER><%= tag.getCountView() %></TD>
<TD ALIGN=CENTER><%= tag.getKindView() %><%= tag.getDownloadCountView() %></TD>
</TR>
<TR><TD COLSPAN=7 HEIGHT=1 BGCOLOR=<%= design.getTableLineColor() %>></TD></TR>
<%   }
   } %>
</TABLE>
<P ALIGN=CENTER><%= list.getPrevButton() %> <%= list.getPageLink() %> <%= list.getNextButton() %></P>
<TABLE WIDTH=100%>
<TR><TD>
<FORM METHOD=GET ACTION="<%= boardConfig.getServletUrl() %>WelriNix">
<INPUT TYPE=HIDDEN NAME=dbTable VALUE="<%= dbTable %>">
<SELECT NAME=search>
<OPTION VALUE=subject>제목</OPTION><OPTION VALUE=content>내용</OPTION><OPTION VALUE=name>이름</OPTION><OPTION VALUE="subject~content">제목+내용</OPTION>
</SELECT>
<INPUT TYPE=TEXT NAME=keyword SIZE=20> <INPUT TYPE=SUBMIT VALUE="검색">
</FORM>
</TD>
<TD ALIGN=RIGHT><%= list.getListButton() %> <%= list.getWriteButton() %> <%= list.getDesignButton() %> <%= list.getAdminButton() %></TD></TR>
</TABLE>
<%@ include file="foot.jspf" %>
