<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><%@ page import="com.ibm.dmh.model.DmhEbusinessBaseTable"%><% DmhEbusinessBaseTable p = new DmhEbusinessBaseTable();
%><html><head><title><%= DmhEbusinessBaseTable.getPageTitle() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><%= DmhEbusinessBaseTable.getPageTitle() %></h3>
<% p.render(w); %>
</body></html>
