<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><%@ page import="com.ibm.dmh.model.DmhComponentDataSet"%><% DmhComponentDataSet d = new DmhComponentDataSet(r, r.getUrlParameterInt("Id"));
%><html><head><title><%= DmhView.toXMLSafeString(d.getName()) %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><%= DmhView.toXMLSafeString(d.getName()) %></h3>
<% d.renderDetails(w); %>
</body></html>
