/* A map field of the scan-root wizard, edited as its text value. */
function MapWidget(name, keyLabel, valueLabel, value) { this.name = name; this.labels = keyLabel + ' / ' + valueLabel; this.value = value; }
MapWidget.prototype.renderHtml = function () {
  document.write(this.labels + '<br><textarea class="textarea" rows="4" cols="50" name="' + htmlAttr(this.name) + '">' +
    htmlAttr(this.value) + '</textarea>');
};
