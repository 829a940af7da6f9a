<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="com.ibm.dmh.ui.*,com.ibm.dmh.uiview.DmhView"%><%
DataSet d = (DataSet) request.getAttribute("dset"); ListViewInput in = (ListViewInput) request.getAttribute("lvi");
%><html><head><title><%= in.lvc.label %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><%= in.lvc.label %></h3><%@ include file="messages.jspf" %>
<p><%= d.startNum %> - <%= d.endNum %> / <%= d.resultSetSize %></p>
<table class="table_border"><tr><% for (int i = 0; i < d.columnNames.length; i++) { %><th class="column_heading"><%= DmhView.toXMLSafeString(d.columnProps[i] == null ? d.columnNames[i] : d.columnProps[i].label) %></th><% } %></tr>
<% d.reset(); while (d.next()) { %><tr><% for (int i = 0; i < d.columnNames.length; i++) { %><td class="table_data"><%= DmhView.toXMLSafeString(d.getDisplayString(i)) %></td><% } %></tr>
<% } %></table>
</body></html>
