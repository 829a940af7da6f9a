/* The sort columns of a custom query: column names (SC_CurrCols) and their directions a/d (SC_CurrDirs). */
var sortColumnSection = {
  renderHtml: function (title) { this.title = title; },
  setInitData: function (names, labels) { this.names = names; this.labels = labels; },
  setModeData: function (mode, avail, init) { this.init = splitList(init); },
  setMode: function () {
    var c = [], d = [];
    for (var i = 0; i < this.init.length; i++) { var t = this.init[i].split('-'); c.push(t[0]); d.push(t[1]); }
    document.write('<p><b>' + this.title + '</b><br>' + htmlAttr(labelList(this.names, this.labels)) +
      '<br><input type="text" class="textfield" size="60" name="SC_CurrCols" value="' + htmlAttr(c.join(',')) + '">' +
      ' <input type="text" class="textfield" size="20" name="SC_CurrDirs" value="' + htmlAttr(d.join(',')) + '"></p>');
  }
};
