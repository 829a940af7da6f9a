<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewSearchAllPageBean p = new DmhViewSearchAllPageBean(); DmhViewSearchForm f = new DmhViewSearchForm(); f.setSearchTargetUrlExplore(); %><html><head><title>Search</title><jsp:include page="/dmhHead.jsp"/></head><body>
<% p.renderIntroText(r, w); f.render(r, w); %>
</body></html>
