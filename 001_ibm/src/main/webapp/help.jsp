<%@ page contentType="text/html;charset=UTF-8" import="com.ibm.dmh.util.DmhHelp,com.ibm.dmh.uiview.DmhView"%><% String key = String.valueOf(request.getParameter("key")); %><html><head><title>Help</title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><%= DmhView.toXMLSafeString(key) %></h3>
<p><%= DmhView.toXMLSafeString(DmhHelp.getString(key)) %></p>
</body></html>
