<%@page contentType="text/html" pageEncoding="UTF-8" session="false" import="model.Session"%>
<%
  Session s = Session.getSession(request);
  String title = s.currentModel.getViewTitle();
  String body = s.currentModel.startView(s);
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=<%= s.getScreenSize() %>">
<title><%= title %></title>
<style>
body { font-family: sans-serif; margin: 0; }
.content { padding: 4px 8px 60px 8px; }
a { display: inline-block; margin: 3px; padding: 10px 12px; border: 1px solid #888; border-radius: 4px; background: #eee; color: #000; text-decoration: none; }
a.green { background: #7c7; }
a.red { background: #e77; }
a.yellow { background: #ee5; }
a.blue { background: #79e; }
a.grey { background: #bbb; }
a.white { background: #fff; }
a.small { padding: 4px 8px; min-width: 1em; }
a.narrow { padding-left: 4px; padding-right: 4px; }
.footer { position: fixed; bottom: 0; left: 0; right: 0; padding: 4px; background: #ddd; border-top: 1px solid #888; }
.greyText { color: #999; }
.blueText { color: #00c; }
.toggle-menubar { height: 36px; background: #333; cursor: pointer; }
.toggle-menubar::before { content: "\2630  Menü"; color: #fff; line-height: 36px; padding-left: 10px; }
.menubar { background: #eee; border-bottom: 1px solid #888; }
.menubar ul { list-style: none; margin: 0; padding: 4px; }
</style>
<script>
function setTime() {
  var r = new XMLHttpRequest();
  r.onload = function() { alert(r.responseText); };
  r.open("GET", "ko?action=setTime&time=" + Date.now());
  r.send();
}
window.onload = function() {
  document.getElementById("btnMenubar").onclick = function() {
    var m = document.getElementById("menubar");
    m.style.display = (m.style.display == "none") ? "block" : "none";
  };
};
</script>
</head>
<body>
<%= body %>
</body>
</html>
