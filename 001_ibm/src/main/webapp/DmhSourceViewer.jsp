<%@ page buffer="none" contentType="text/html;charset=UTF-8" import="java.io.PrintWriter,com.ibm.dmh.util.DmhRequest,com.ibm.dmh.uiview.*"%><% DmhRequest r = DmhRequest.currentRequest(); PrintWriter w = r.getWriter(); %><%@ page import="java.io.BufferedReader,com.ibm.dmh.model.DmhComponentMember"%><%
DmhComponentMember m = new DmhComponentMember(r, r.getUrlParameterInt("Id"));
String[] line = (r.getUrlParameterString("line") + "-").split("-");
int from = line.length > 0 && line[0].length() > 0 ? Integer.parseInt(line[0]) : -1, to = line.length > 1 ? Integer.parseInt(line[1]) : from;
%><html><head><title><%= DmhView.toXMLSafeString(m.getName()) %></title><jsp:include page="/dmhHead.jsp"/></head><body>
<h3><%= DmhView.toXMLSafeString(m.getName()) %></h3><pre><%
BufferedReader in = new BufferedReader(m.getFileReader());
int n = 0;
for (String s; (s = in.readLine()) != null; ) {
  n++;
  w.println("<a name=\"L" + n + "\"></a>" + (n >= from && n <= to ? "<b>" + DmhView.toXMLSafeString(s) + "</b>" : DmhView.toXMLSafeString(s)));
}
in.close(); %></pre>
</body></html>
