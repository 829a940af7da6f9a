<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewPageExploreBean p = new DmhViewPageExploreBean(); DmhViewSearchForm f = new DmhViewSearchForm(); DmhViewComponentCounts c = new DmhViewComponentCounts(r); %><html><head><title><%= p.getWindowTitle() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><% p.renderPageTitle(r, w); %></h3>
<% p.renderSearchInst(r, w); f.setSearchTargetUrlExplore(); f.render(r, w);
if (r.getUrlParameterInt("Submit") != 0) { c.renderHomePageContent(w); } else { p.renderCounts(r, w);
  c.renderDistributedAssetsComponentCounts("ExploreDistAssets", w, false, 0, 0, 0, ""); c.renderDistributedAssetsComponentCounts("WebServices", w, false, 0, 0, 0, ""); }
p.renderActions(r, w); %>
</body></html>
