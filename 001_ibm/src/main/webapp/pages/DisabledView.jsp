<%@ page buffer="none" contentType="text/html;charset=UTF-8"%><html><head><title>Disabled</title><jsp:include page="/dmhHead.jsp"/></head><body>
<%@ include file="messages.jspf" %>
</body></html>
