/* Helpers of the form widgets (ViewColumns, SortColumns, SearchColumns, MapWidget). */
function htmlAttr(s) { return String(s).replace(/&/g, '&amp;').replace(/"/g, '&quot;').replace(/</g, '&lt;'); }
function splitList(s) { return s ? String(s).split(',') : []; }
