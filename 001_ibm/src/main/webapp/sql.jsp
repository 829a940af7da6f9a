<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewAdHocQueryBean b = (DmhViewAdHocQueryBean) request.getAttribute("dialogBean");
if (b == null) { b = new DmhViewAdHocQueryBean(); b.initialize(); }
%><html><head><title>SQL</title><jsp:include page="/dmhHead.jsp"/></head><body>
<form method="post" action="DmhPageServlet"><input type="hidden" name="pagetype" value="sql">
<input type="hidden" name="dialogBean" value="<%= b.getClass().getName() %>">
<textarea name="sql" class="textarea" rows="8" cols="80"><%= b.getEncodedSQL() %></textarea><br>
<input name="rows" class="textfield" size="5" value="<%= b.getMaximumRowsString() %>">
<input type="submit" name="submit" class="button" value="Run"></form>
<% if (b.getMessage() != null) w.println(b.getMessage().toHtmlString()); b.renderTable(w); %>
</body></html>
