<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<title>Hello</title>
<link rel="stylesheet" href="${pageContext.request.contextPath}/public/hello.css">
</head>
<body>
<h1>${greeting}</h1>
<form method="post" enctype="multipart/form-data" action="Hello.jsp">
  <p>Name: <input type="text" name="name" title="Name" value="${name}" required></p>
  <p>File: <input type="file" name="file">
    <button type="button" onclick="__doPostBack('upload')">Upload</button></p>
  <p id="uploaded">${empty fileName ? '' : 'Uploaded ' += fileName += ', ' += fileSize += ' bytes, by ' += name}</p>
  <p>Return:
    <button type="button" onclick="__doPostBack('go', 'redirect:Other.jsp')">redirect:</button>
    <button type="button" onclick="__doPostBack('go', 'forward:/Other.jsp')">forward:</button>
    <button type="button" onclick="__doPostBack('go', 'close')">close</button>
    <button type="button" onclick="__doPostBack('go', 'closereload')">closereload</button>
    <button type="button" onclick="__doPostBack('go', 'nojs')">nojs</button>
    <button type="button" onclick="window.open('Hello.jsp')">open in a new window</button></p>
</form>
</body>
</html>
