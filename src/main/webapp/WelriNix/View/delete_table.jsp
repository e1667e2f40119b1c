<%@ page contentType="text/html; charset=EUC-KR" errorPage="error.jsp" import="welrinix.*" %>
<%
  if (request.getAttribute("PassToken") == null) throw new ServletException("잘못된 접근입니다.");
  BoardConfig boardConfig = BoardConfig.getDefault(application);
  String dbTable = request.getParameter("dbTable");
%>
<HTML>
<HEAD><TITLE>게시판 삭제</TITLE></HEAD>
<BODY>
<P><B><%= BoardUtil.toKor(request.getParameter("boardTitle")).replace("<", "&lt;") %></B>(<%= dbTable.replace("<", "&lt;") %>) 게시판의 글과 파일을 모두 삭제합니다.</P>
<FORM METHOD=POST ACTION="<%= boardConfig.getControlUrl() %>DeleteTable">
<INPUT TYPE=HIDDEN NAME=dbTable VALUE="<%= dbTable.replace("\"", "&quot;") %>">
<INPUT TYPE=SUBMIT VALUE="삭제">
</FORM>
</BODY>
</HTML>
