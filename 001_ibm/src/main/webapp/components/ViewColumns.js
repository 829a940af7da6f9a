/* The view columns of a custom query, edited as a comma list of column names (field VC_CurrColsString). */
var viewColumnSection = {
  renderHtml: function (title) { this.title = title; },
  setInitData: function (names, labels) { this.names = names; this.labels = labels; },
  setModeDataReg: function (avail, init) { this.init = init; },
  setInitGb: function () {},
  initialize: function () {
    document.write('<p><b>' + this.title + '</b><br>' + htmlAttr(labelList(this.names, this.labels)) +
      '<br><input type="text" class="textfield" size="60" name="VC_CurrColsString" value="' + htmlAttr(this.init) + '"></p>');
  }
};
