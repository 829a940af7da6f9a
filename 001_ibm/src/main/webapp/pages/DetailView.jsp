<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.util.Map,com.ibm.dmh.ui.*"%><%
DataSet d = (DataSet) request.getAttribute("dset"); Map q = (Map) request.getAttribute("QueryMap");
DetailViewConfig c = DetailViewConfig.lookup(request.getParameter("Name")); StringBuffer sb = new StringBuffer();
d.reset(); d.next();
DetailViewSkeleton.Entry[] e = c.detailViewSkeleton.headEntries;
for (int i = 0; i < e.length; i++) e[i].appendTo(sb, d, 0, q);
e = c.detailViewSkeleton.bodyEntries;
for (int i = 0; i < e.length; i++) e[i].appendTo(sb, d, 0, q);
%><html><head><title><%= c.label %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><%= c.label %></h3><%@ include file="messages.jspf" %>
<%= sb %>
</body></html>
