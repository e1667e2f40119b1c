<%@ include file="head.jspf" %>
<FORM METHOD=POST ACTION="<%= boardConfig.getControlUrl() %>BoardAdminCheck">
<INPUT TYPE=HIDDEN NAME=dbTable VALUE="<%= dbTable %>">
게시판 관리자 이름 : <INPUT TYPE=TEXT NAME=adminUser><BR>
비밀번호 : <INPUT TYPE=PASSWORD NAME=password><BR>
<INPUT TYPE=SUBMIT VALUE="로그인">
</FORM>
<%@ include file="foot.jspf" %>
