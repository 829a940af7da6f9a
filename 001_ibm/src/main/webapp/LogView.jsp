<%@ page contentType="text/html;charset=UTF-8" import="java.io.File,java.net.URLEncoder,com.ibm.wsaa.util.ConfigMgr"%><html><head><title>Logs</title><jsp:include page="/dmhHead.jsp"/></head><body>
<%= request.getAttribute("LogMessage") == null ? "" : request.getAttribute("LogMessage") %>
<% if (Boolean.TRUE.equals(request.getAttribute("ShowLogs"))) {
  String[] f = new File(ConfigMgr.get("Common.logDir")).list();
  if (f != null) { java.util.Arrays.sort(f); %><table class="table_border"><%
  for (int i = 0; i < f.length; i++) { String n = URLEncoder.encode(f[i], "UTF-8"); %>
<tr><td class="table_data"><a href="LogViewServlet?viewFile=<%= n %>"><%= f[i] %></a></td><td class="table_data"><a href="LogViewServlet?downloadFile=<%= n %>">download</a></td></tr><% } %></table><% } } %>
</body></html>
