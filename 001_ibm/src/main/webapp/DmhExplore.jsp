<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewPageExploreBean p = new DmhViewPageExploreBean(); %><html><head><title><%= p.getWindowTitle() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><% p.renderPageTitle(r, w); %></h3>
<% p.renderSearchInst(r, w); p.renderCounts(r, w); p.renderActions(r, w); %>
</body></html>
