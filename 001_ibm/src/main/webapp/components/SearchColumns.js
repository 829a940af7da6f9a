/* Search criteria "column=value,..." entered one field per column. */
function SearchColumnSection(title, disabled) { this.title = title; this.disabled = disabled; this.cols = []; this.vals = {}; }
SearchColumnSection.prototype.addTextColumn = function (name, label) { this.cols.push([name, label]); };
SearchColumnSection.prototype.addOptionColumn = function (name, label) { this.cols.push([name, label]); };
SearchColumnSection.prototype.setInitValues = function (criteria) {
  var c = splitList(criteria);
  for (var i = 0; i < c.length; i++) { var p = c[i].split('='); this.vals[p[0]] = p[1]; }
};
SearchColumnSection.prototype.renderHtml = function () {
  var h = '<b>' + this.title + '</b><table>';
  for (var i = 0; i < this.cols.length; i++) {
    var n = this.cols[i][0];
    h += '<tr><td>' + this.cols[i][1] + '</td><td><input type="text" class="textfield" id="scc_' + htmlAttr(n) + '" value="' +
      htmlAttr(this.vals[n] || '') + '"' + (this.disabled ? ' disabled' : '') + '></td></tr>';
  }
  document.write(h + '</table>');
};
SearchColumnSection.prototype.setWidgetValueOnField = function (field) {
  var c = [];
  for (var i = 0; i < this.cols.length; i++) {
    var v = document.getElementById('scc_' + this.cols[i][0]).value;
    if (v != '') c.push(this.cols[i][0] + '=' + v);
  }
  document.getElementsByName(field)[0].value = c.join(',');
};
