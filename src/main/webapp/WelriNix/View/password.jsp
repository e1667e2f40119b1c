<%@ include file="head.jspf" %>
<%
  PasswordTag tag = new PasswordTag();
  tag.setPageContext(pageContext);
%>
<FORM METHOD=POST ACTION="<%= boardConfig.getControlUrl() %>PasswordCheck">
<%= keep %>
<INPUT TYPE=HIDDEN NAME=command VALUE="<%= request.getParameter("command") %>">
<INPUT TYPE=HIDDEN NAME=idx VALUE="<%= request.getParameter("idx") %>">
비밀번호 : <INPUT TYPE=PASSWORD NAME=password> <INPUT TYPE=SUBMIT VALUE="확인"> <%= tag.getListButton() %>
</FORM>
<%@ include file="foot.jspf" %>
