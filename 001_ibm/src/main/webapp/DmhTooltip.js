/* Tooltips of the SVG diagrams: the <desc> text of the node or line under the pointer. */
var tooltipFontName = 'monospace', prefixWithCmpntType = false, searchChildForText = false;
function setTooltipFontName(n) { tooltipFontName = n; }
function setPrefixWithCmpntType(b) { prefixWithCmpntType = b; }
function setSearchChildForText(b) { searchChildForText = b; }
function showTooltip(evt) {
  var g = evt.currentTarget, d = g.getElementsByTagName('desc')[0], t = document.getElementById('svgTooltip');
  var text = d ? d.textContent : '';
  if (prefixWithCmpntType && g.getAttribute('cmpnt')) text = g.getAttribute('cmpnt') + ': ' + text;
  if (!t) {
    t = document.createElementNS('http://www.w3.org/2000/svg', 'text');
    t.setAttribute('id', 'svgTooltip');
    document.documentElement.appendChild(t);
  }
  t.setAttribute('font-family', tooltipFontName);
  t.setAttribute('x', evt.clientX + 10);
  t.setAttribute('y', evt.clientY + 20);
  t.textContent = text;
  t.setAttribute('visibility', 'visible');
}
function hideTooltip(evt) { var t = document.getElementById('svgTooltip'); if (t) t.setAttribute('visibility', 'hidden'); }
