<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="com.ibm.dmh.WsaaExternalConfig"%><html><head><title>Assets</title><jsp:include page="/dmhHead.jsp"/></head><body><ul>
<% String[] t = WsaaExternalConfig.getAssetTypeNamesSupported();
for (int i = 0; i < t.length; i++) if (WsaaExternalConfig.isAssetTypeUrlApi(t[i])) { %><li><a href="UrlApi?AssetType=<%= t[i] %>"><%= t[i] %></a></li><% } %>
</ul></body></html>
