<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="com.ibm.dmh.ui.*,com.ibm.wsaa.util.StringUtils,com.ibm.assetlocator.runtime.temp.CountViewSection"%><%
CountViewInput in = (CountViewInput) request.getAttribute("cvi");
String cols = StringUtils.join(in.searchCols, ',', true), vals = StringUtils.join(in.searchVals, ',', true);
%><html><head><title><%= in.cvc.label %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><%= in.cvc.label %></h3><%@ include file="messages.jspf" %>
<%= CountViewSection.getContents(in.cvc.name, (DataSet) request.getAttribute("totalCountSet"), (DataSet) request.getAttribute("resultCountSet"), "", "", cols, vals) %>
</body></html>
