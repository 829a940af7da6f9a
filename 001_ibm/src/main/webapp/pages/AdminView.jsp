<%@ page buffer="none" contentType="text/html;charset=UTF-8"%><html><head><title>Admin</title><jsp:include page="/dmhHead.jsp"/></head><body>
<%@ include file="messages.jspf" %><ul>
<% String[] a = { "ReloadUi", "ReloadCfgs", "ReloadModels", "StartPostProcessor", "StartE2EPostProcessor", "AbortPostProcessor", "PostProcessorStatus",
  "GenerateTcLinks", "CleanupBookmarks", "CleanupCqs", "DeleteCachedCounts", "StopCountCaching", "StartCountCaching",
  "SetLogLevel1", "SetLogLevel2", "SetLogLevel3" };
for (int i = 0; i < a.length; i++) { %><li><a href="DmhAlQueryServlet?SQL=admin&Action=<%= a[i] %>"><%= a[i] %></a></li><% } %>
</ul></body></html>
