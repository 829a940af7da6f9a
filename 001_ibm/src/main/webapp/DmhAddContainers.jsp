<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewAddContainersBean b = (DmhViewAddContainersBean) request.getAttribute("dialogBean");
if (b == null) { b = new DmhViewAddContainersBean(); b.initialize(); }
%><html><head><title>Containers</title><jsp:include page="/dmhHead.jsp"/></head><body>
<p><%= b.getConcatSetDetailsLink() %></p>
<% if (b.getMessage() != null) w.println(b.getMessage().toHtmlString());
if (!b.isDone()) { %><form method="post" enctype="multipart/form-data" action="<%= b.getURL() %>">
<input type="hidden" name="dialogBean" value="<%= b.getClass().getName() %>">
<input type="hidden" name="site" value="<%= b.getSite() %>">
<input name="cnrType" class="textfield" value="<%= b.getResourceManagerType() %>"><br>
<textarea name="containers" class="textarea" rows="6" cols="60"><%= b.getContainers() == null ? "" : DmhView.toXMLSafeString(b.getContainers()) %></textarea><br>
<input type="submit" class="button" value="OK"></form><% } %>
</body></html>
