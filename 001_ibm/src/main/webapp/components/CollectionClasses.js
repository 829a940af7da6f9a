/* Name/label lists of the form widgets. */
function labelList(names, labels) {
  var n = splitList(names), l = splitList(labels), s = [];
  for (var i = 0; i < n.length; i++) s.push(n[i] + (l[i] && l[i] != n[i] ? ' (' + l[i] + ')' : ''));
  return s.join(', ');
}
