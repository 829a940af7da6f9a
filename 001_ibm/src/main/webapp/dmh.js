/* Functions that the pages' generated HTML calls. */
function submitAction(url, target, features) {
  if (target == 'bookmark') url += '&urlParm=url&url=' + encodeURIComponent(window.location.href); /* the page BmWiz bookmarks */
  if (target) window.open(url, target, features || ''); else window.location.href = url;
}
function selectAction(list) { var a = document.getElementById(list.value); if (a) a.click(); }
function redirectWindow(win, url) { if (win) win.location.href = url; }
function refreshParent() { if (window.opener && !window.opener.closed) window.opener.location.reload(); }
function showToolTip(e, text, isAbove) {
  var d = document.getElementById('dmhToolTip');
  if (!d) {
    d = document.createElement('div');
    d.id = 'dmhToolTip';
    d.className = 'tooltip';
    document.body.appendChild(d);
  }
  d.innerHTML = text;
  d.style.left = (e.pageX + 10) + 'px';
  d.style.top = (e.pageY + (isAbove ? -30 : 15)) + 'px';
  d.style.display = 'block';
}
function hideToolTip() { var d = document.getElementById('dmhToolTip'); if (d) d.style.display = 'none'; }
function advSearch(id) { var c = document.getElementById(id); if (c) c.style.display = 'block'; searchType(id); }
function advSearchOff(id) { var c = document.getElementById(id); if (c) c.style.display = 'none'; searchType(id); }
function searchType(id) { if (window.setSearchType) setSearchType(id, document.getElementsByName('adv')[0]); }
function setListSelection(id, on) {
  var l = document.getElementById(id) || document.getElementsByName(id)[0];
  if (l) for (var i = 0; i < l.options.length; i++) l.options[i].selected = on;
}
function selectAllInList(id) { setListSelection(id, true); }
function deselectAllInList(id) { setListSelection(id, false); }
function showMessageWhenBlank(fieldId, msgId) {
  var f = document.getElementById(fieldId), m = document.getElementById(msgId);
  if (f && m) m.style.display = f.value == '' ? '' : 'none';
}
/* The detail view's graph: the SVG in an <object> inside div "divSvg", zoomed by resizing it. */
var svgZoom = 1;
function emitSVG(url) {
  document.write('<object id="svgObj" type="image/svg+xml" data="' + url + '" width="600" height="450"></object>');
  var d = document.getElementById('divSvg');
  if (d) { d.style.width = 'auto'; d.style.height = 'auto'; }
}
function zoomGraph(z) {
  var o = document.getElementById('svgObj');
  svgZoom = z;
  if (o) { o.width = 600 * z; o.height = 450 * z; }
}
function zoomInGraph() { zoomGraph(svgZoom * 1.5); }
function zoomOutGraph() { zoomGraph(svgZoom / 1.5); }
function zoomAllGraph() { zoomGraph(1); }
