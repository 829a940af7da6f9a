<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewPageUpdate p = new DmhViewPageUpdate(); %><html><head><title><%= p.getWindowTitle() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<% p.renderPageTitle(r, w); %><table><% p.renderHeader(r, w); %></table>
<% p.renderBody(r, w); %>
</body></html>
