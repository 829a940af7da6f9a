<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.util.Map,com.ibm.dmh.ui.*,com.ibm.dmh.uiview.DmhView"%><%
DataSet d = (DataSet) request.getAttribute("dset"); Map q = (Map) request.getAttribute("QueryMap");
DetailViewConfig c = DetailViewConfig.lookup(request.getParameter("Name")); StringBuffer sb = new StringBuffer();
d.reset(); d.next();
DetailViewSkeleton.Entry[] e = c.detailViewSkeleton.headEntries; StringBuffer head = new StringBuffer(c.label);
for (int i = 0; i < e.length; i++) if (e[i].prop != null) head.append(" - ").append(d.getDisplayString(e[i].prop.name));
e = c.detailViewSkeleton.bodyEntries;
for (int i = 0; i < e.length; i++) e[i].appendTo(sb, d, 0, q);
%><html><head><title><%= c.label %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><%= DmhView.toXMLSafeString(head.toString()) %></h3><%@ include file="messages.jspf" %>
<%= sb %>
</body></html>
