<%@ page buffer="none" import="com.ibm.dmh.graph.DmhSVGEmbedFileInfo"%><%
DmhSVGEmbedFileInfo b = (DmhSVGEmbedFileInfo) request.getAttribute(DmhSVGEmbedFileInfo.SVG_DIAGRAM_BEAN);
if (b.isDiagramAvailable() && !b.isDiagramTooLarge()) { %><object type="image/svg+xml" data="<%= b.getSvgFileName() %>"<%= b.getWidth() > 0 ? " width=\"" + b.getWidth() + "\" height=\"" + b.getHeight() + "\"" : "" %>></object><% } %>
