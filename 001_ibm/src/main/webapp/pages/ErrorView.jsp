<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="com.ibm.dmh.msg.WsaaException,com.ibm.dmh.uiview.DmhView"%><%
Throwable e = (Throwable) request.getAttribute("javax.servlet.jsp.jspException");
%><html><head><title>Error</title><jsp:include page="/dmhHead.jsp"/></head><body>
<%@ include file="messages.jspf" %>
<% if (e != null) { %><p class="error_message"><%= e instanceof WsaaException && ((WsaaException) e).getWsaaMessage() != null
    ? ((WsaaException) e).getWsaaMessage().toHtmlString() : DmhView.toXMLSafeString(String.valueOf(e)) %></p><% } %>
</body></html>
