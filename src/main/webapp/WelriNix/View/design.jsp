<%@ page contentType="text/html; charset=EUC-KR" errorPage="error.jsp" import="welrinix.*" %>
<%
  String dbTable = request.getParameter("dbTable");
  if (!"ok".equals(session.getAttribute("AdminPass")) && !"ok".equals(session.getAttribute(dbTable + "_AdminPass")))
    throw new ServletException("관리자만 접근할 수 있습니다.");
  BoardConfig boardConfig = BoardConfig.getDefault(application);
  DesignConfig design = boardConfig.getDesignConfig(dbTable);
  CategoryManager categoryManager = new CategoryManager();
  categoryManager.load(application.getRealPath(design.getBoardPath() + "CATEGORY.list"));
  String[] skins = boardConfig.getSkinNames();
  String[][] fields = {
    { "boardAdminName", "게시판 관리자 이름" }, { "boardAdminPassword", "게시판 관리자 비밀번호" },
    { "bgColor", "배경 색상" }, { "countInPage", "페이지당 게시물 수" }, { "tableWidth", "테이블 넓이" },
    { "tableRowHeight", "셀의 높이" }, { "tableOverBgColor", "MouseOver 배경 색상" },
    { "tableBgColor", "테이블 배경 색상" }, { "tableUpFontColor", "테이블 상단 글꼴 색상" },
    { "tableUpColor", "테이블 상단 틀 색상" }, { "tableLineColor", "테이블 선 색상" },
    { "newsBgColor", "공지사항 배경 색상" }, { "newsFontColor", "공지사항 글꼴 색상" },
    { "contentBgColor", "내용의 배경 색상" }, { "contentFontColor", "내용의 글꼴 색상" },
    { "cellPadding", "셀 내부간격" }, { "cellSpacing", "셀 외부간격" },
    { "textAreaCols", "텍스트 에어리어의 컬럼수" }, { "textAreaRows", "텍스트 에어리어의 줄수" },
    { "maxUploadLength", "최고 업로드 제한용량(MB)" } };
  String[] htmlFields = { "htmlStyle", "htmlHeader", "htmlFooter" };
%>
<HTML>
<HEAD><TITLE><%= design.getBoardTitle() %> 디자인</TITLE></HEAD>
<BODY>
<FORM METHOD=POST ACTION="<%= boardConfig.getControlUrl() %>DesignUpdate">
<INPUT TYPE=HIDDEN NAME=dbTable VALUE="<%= dbTable %>">
<TABLE>
<TR><TD>게시판 제목</TD><TD><INPUT TYPE=TEXT NAME=boardTitle VALUE="<%= design.getBoardTitle() %>"></TD></TR>
<TR><TD>스킨</TD><TD><SELECT NAME=skinName>
<% for (int i = 0; i < skins.length; i++) { %><OPTION VALUE="<%= skins[i] %>"<%= skins[i].equals(design.getSkinName()) ? " SELECTED" : "" %>><%= skins[i] %></OPTION><% } %>
</SELECT></TD></TR>
<TR><TD>분류('~'로 구분)</TD><TD><INPUT TYPE=TEXT NAME=categoryString SIZE=40 VALUE="<%= categoryManager.getCategoryString() %>"></TD></TR>
<% for (int i = 0; i < fields.length; i++) { %>
<TR><TD><%= fields[i][1] %></TD><TD><INPUT TYPE=TEXT NAME=<%= fields[i][0] %> VALUE="<%= design.getProperty(fields[i][0]) %>"></TD></TR>
<% } %>
<% for (int i = 0; i < htmlFields.length; i++) { %>
<TR><TD><%= htmlFields[i] %></TD><TD><TEXTAREA NAME=<%= htmlFields[i] %> COLS=60 ROWS=4><%= design.getProperty(htmlFields[i]) %></TEXTAREA></TD></TR>
<% } %>
</TABLE>
<INPUT TYPE=SUBMIT VALUE="저장"> <A HREF="<%= design.getBoardListUrl() %>">목록</A>
</FORM>
</BODY>
</HTML>
