<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewPageDetails p = new DmhViewPageDetails(); %><html><head><title><%= p.getWindowTitle() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<% p.renderBreadcrumbTrail(r, w); %><h3><% p.renderPageTitle(r, w); %></h3>
<% p.renderHeader(r, w); p.renderActions(r, w); p.renderDetails(r, w); p.renderDiagram(r, w); %>
</body></html>
