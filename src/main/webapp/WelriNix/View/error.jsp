<%@ page contentType="text/html; charset=EUC-KR" isErrorPage="true" %>
<HTML>
<HEAD><TITLE>WelriNix 에러</TITLE></HEAD>
<BODY>
<H3>에러</H3>
<P><%= exception == null ? "" : String.valueOf(exception.getMessage()).replace("&", "&amp;").replace("<", "&lt;") %></P>
<A HREF="javascript:history.back()">뒤로</A>
</BODY>
</HTML>
