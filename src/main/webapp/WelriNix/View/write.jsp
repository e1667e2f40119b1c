<%@ include file="head.jspf" %>
<%
  WriteTag tag = new WriteTag();
  tag.setPageContext(pageContext);
  String command = request.getParameter("command");
  String action = command.equals("reply") ? "Reply" : command.equals("modify") ? "Modify" : "Write";
%>
<FORM METHOD=POST ENCTYPE="multipart/form-data" ACTION="<%= boardConfig.getControlUrl() + action %>">
<%= keep %>
<% if (!command.equals("write")) { %><INPUT TYPE=HIDDEN NAME=idx VALUE="<%= request.getParameter("idx") %>"><% } %>
<TABLE WIDTH=100% CELLPADDING=3 CELLSPACING=0>
<TR HEIGHT=<%= design.getTableRowHeight() %>><TD>이름</TD><TD><INPUT TYPE=TEXT NAME=name VALUE="<%= tag.getNameView() %>"></TD></TR>
<TR HEIGHT=<%= design.getTableRowHeight() %>><TD>E-mail</TD><TD><INPUT TYPE=TEXT NAME=email VALUE="<%= tag.getEmailView() %>"></TD></TR>
<TR HEIGHT=<%= design.getTableRowHeight() %>><TD>분류</TD><TD><%= tag.getCategorySelect() %> <%= tag.getNewsCheckBox() %> <%= tag.getHtmlCheckBox() %></TD></TR>
<TR HEIGHT=<%= design.getTableRowHeight() %>><TD>제목</TD><TD><INPUT TYPE=TEXT NAME=subject SIZE=60 VALUE="<%= tag.getSubjectView() %>"></TD></TR>
<TR><TD>내용</TD><TD><TEXTAREA NAME=content COLS=<%= design.getTextAreaCols() %> ROWS=<%= design.getTextAreaRows() %>><%= tag.getContentView() %></TEXTAREA></TD></TR>
<TR HEIGHT=<%= design.getTableRowHeight() %>><TD>파일</TD><TD><%= tag.getFileDataInput() %></TD></TR>
<TR HEIGHT=<%= design.getTableRowHeight() %>><TD>비밀번호</TD><TD><INPUT TYPE=PASSWORD NAME=password VALUE="<%= tag.getPasswordView() %>"></TD></TR>
<TR><TD COLSPAN=2 ALIGN=RIGHT><INPUT TYPE=SUBMIT VALUE="저장"> <%= tag.getListButton() %></TD></TR>
</TABLE>
</FORM>
<%@ include file="foot.jspf" %>
