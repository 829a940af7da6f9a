<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><%@ page import="com.ibm.dmh.uiview.wizard.DmhWizard"%><% DmhWizard z = DmhWizard.create(); z.initialize();
%><html><head><title><%= z.getWindowTitle() %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<% z.renderPageHeading(w); %><%@ include file="pages/messages.jspf" %>
<form method="post" enctype="multipart/form-data" action="<%= z.getCurrentURL() %>">
<input type="hidden" name="dialogBean" value="<%= z.getClass().getName() %>">
<% z.renderPage(w); z.renderPageButtons(w); %></form>
</body></html>
