<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><% DmhViewManageAnnotTextBean b = (DmhViewManageAnnotTextBean) request.getAttribute("dialogBean");
if (b == null) { b = new DmhViewManageAnnotTextBean(); b.initialize(); }
%><html><head><title><%= b.getComponentType() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<p><%= b.getComponentDetailsLink() %></p>
<% if (b.getMessage() != null) w.println(b.getMessage().toHtmlString()); %>
<form method="post" action="DmhPageServlet"><input type="hidden" name="pagetype" value="DmhManageAnnotText">
<input type="hidden" name="dialogBean" value="<%= b.getClass().getName() %>">
<input type="hidden" name="cmpntType" value="<%= r.getUrlParameterString("cmpntType") %>">
<input type="hidden" name="key" value="<%= DmhView.toXMLSafeString(r.getUrlParameterString("key")) %>"><table>
<% String[] t = b.getTextClassifications(); for (int i = 0; i < t.length; i++) { String v = b.getTextValue(t[i]); %>
<tr><td class="column_heading"><%= DmhView.toXMLSafeString(t[i]) %></td><td><textarea name="annot_<%= b.getTextTypeId(t[i]) %>" class="textarea" rows="3" cols="60"><%= v == null ? "" : DmhView.toXMLSafeString(v) %></textarea></td></tr><% } %>
</table><input type="submit" class="button" value="OK"></form>
</body></html>
