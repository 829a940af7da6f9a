<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="com.ibm.dmh.msg.WsaaException,com.ibm.dmh.uiview.DmhView"%><%
Throwable e = (Throwable) request.getAttribute("error");
%><html><head><title>Error</title><jsp:include page="/dmhHead.jsp"/></head><body>
<p class="error_message"><%= e instanceof WsaaException && ((WsaaException) e).getWsaaMessage() != null
    ? ((WsaaException) e).getWsaaMessage().toHtmlString() : DmhView.toXMLSafeString(String.valueOf(e)) %></p>
</body></html>
