<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewScanningOptionsPage p = new DmhViewScanningOptionsPage(); DmhViewSearchForm f = new DmhViewSearchForm(); f.setMetaComponent(p.getMetaComponent()); f.setAttachedToTable(true);
%><html><head><title><%= p.getWindowTitle() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<% p.renderBreadcrumbTrail(r, w); %><h3><% p.renderPageTitle(r, w); %></h3>
<% p.renderSearchInst(r, w); p.renderSummary(r, w, f); p.renderActions(r, w); %>
</body></html>
