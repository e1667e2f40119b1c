<%@ page contentType="text/html; charset=EUC-KR" errorPage="error.jsp" import="welrinix.*,java.net.URLEncoder" %>
<%
  if (!"ok".equals(session.getAttribute("AdminPass"))) throw new ServletException("관리자만 접근할 수 있습니다.");
  BoardConfig boardConfig = BoardConfig.getDefault(application);
  String controlUrl = boardConfig.getControlUrl();
  String frontUrl = boardConfig.getServletUrl() + "WelriNix";
  DesignConfig[] boards = boardConfig.getDesignConfigArray();
%>
<HTML>
<HEAD><TITLE>게시판 관리</TITLE></HEAD>
<BODY>
<H3>관리자 설정</H3>
<FORM METHOD=POST ACTION="<%= controlUrl %>AdminUpdate">
관리자 이름 : <INPUT TYPE=TEXT NAME=adminUser VALUE="<%= boardConfig.getAdminUser() %>"><BR>
관리자 비밀번호 : <INPUT TYPE=PASSWORD NAME=adminPassword><BR>
게시판 경로 : <INPUT TYPE=TEXT NAME=boardPath VALUE="<%= boardConfig.getBoardPath() %>"><BR>
<INPUT TYPE=SUBMIT VALUE="저장">
</FORM>
<H3>게시판 만들기</H3>
<FORM METHOD=POST ACTION="<%= controlUrl %>BoardUpdate">
DB 이름 : <INPUT TYPE=TEXT NAME=boardDB><BR>
게시판 제목 : <INPUT TYPE=TEXT NAME=boardName><BR>
<INPUT TYPE=SUBMIT VALUE="만들기">
</FORM>
<H3>게시판 목록</H3>
<TABLE BORDER=1>
<TR><TH>DB</TH><TH>제목</TH><TH>관리</TH></TR>
<% for (int i = 0; i < boards.length; i++) {
     String dbTable = URLEncoder.encode(boards[i].getDbTable()); %>
<TR>
  <TD><%= boards[i].getDbTable() %></TD>
  <TD><%= boards[i].getBoardTitle() %></TD>
  <TD><A HREF="<%= boards[i].getBoardListUrl() %>">열기</A>
      <A HREF="<%= frontUrl %>?command=design&dbTable=<%= dbTable %>">디자인</A>
      <A HREF="<%= frontUrl %>?command=deleteTable&dbTable=<%= dbTable %>&boardTitle=<%= URLEncoder.encode(boards[i].getBoardTitle()) %>">삭제</A></TD>
</TR>
<% } %>
</TABLE>
</BODY>
</HTML>
