<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewPageCreate p = new DmhViewPageCreate(); %><html><head><title><%= p.getWindowTitle() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<% p.renderPageTitle(r, w); p.renderBody(r, w); %>
</body></html>
