<% String ctx = request.getContextPath(); %><meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<link rel="stylesheet" type="text/css" href="<%= ctx %>/landf/css/forms.css">
<link rel="stylesheet" type="text/css" href="<%= ctx %>/landf/css/overview.css">
<link rel="stylesheet" type="text/css" href="<%= ctx %>/landf/css/search.css">
<script type="text/javascript" src="<%= ctx %>/dmh.js"></script>
