<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<title>Other</title>
</head>
<body>
<h1>Other page</h1>
<p><a href="Hello.jsp">Back to Hello</a></p>
</body>
</html>
