<%@ page contentType="text/javascript; charset=UTF-8" %><%--
  Print Page Contents: writes the script function fn that the page's print control calls. It opens a window
  (features wh, by default height=700,width=500) holding a copy of the element id with the page's style sheets,
  and prints it; close=true closes the window after printing, disable=true turns off the copy's links and buttons.
--%><%
String fn = String.valueOf(request.getParameter("fn")).replaceAll("\\W", "_");
String id = String.valueOf(request.getParameter("id")).replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
String wh = request.getParameter("wh");
wh = wh == null || wh.length() == 0 ? "height=700,width=500" : wh.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
%>
function <%= fn %>() {
	var el = document.getElementById('<%= id %>');
	var w = window.open('', '<%= fn %>', '<%= wh %>');
	if (!el || !w)
		return;
	var styles = '', heads = document.querySelectorAll('link[rel=stylesheet], style');
	for (var i = 0; i < heads.length; i++)
		styles += heads[i].outerHTML;
	w.document.open();
	w.document.write('<html><head><title>' + document.title + '</title>' + styles + '</head><body>' + el.outerHTML + '</body></html>');
	w.document.close();
<% if ("true".equals(request.getParameter("disable"))) { %>
	var controls = w.document.querySelectorAll('a, input, button, select, textarea');
	for (var j = 0; j < controls.length; j++) {
		controls[j].removeAttribute('href');
		controls[j].onclick = null;
		controls[j].disabled = true;
	}
<% } %>
	w.focus();
	w.print();
<% if ("true".equals(request.getParameter("close"))) { %>
	w.close();
<% } %>
}
