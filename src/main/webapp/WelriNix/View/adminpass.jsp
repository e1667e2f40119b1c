<%@ page contentType="text/html; charset=EUC-KR" errorPage="error.jsp" import="welrinix.*" %>
<%
  if (request.getAttribute("PassToken") == null) throw new ServletException("잘못된 접근입니다.");
  BoardConfig boardConfig = BoardConfig.getDefault(application);
  String message = BoardUtil.toKor(request.getParameter("message"));
%>
<HTML>
<HEAD><TITLE>관리자 로그인</TITLE></HEAD>
<BODY>
<% if (message != null) { %><P><B><%= message.replace("&", "&amp;").replace("<", "&lt;") %></B></P><% } %>
<FORM METHOD=POST ACTION="<%= boardConfig.getControlUrl() %>AdminCheck">
관리자 이름 : <INPUT TYPE=TEXT NAME=adminUser><BR>
비밀번호 : <INPUT TYPE=PASSWORD NAME=password><BR>
<INPUT TYPE=SUBMIT VALUE="로그인">
</FORM>
</BODY>
</HTML>
