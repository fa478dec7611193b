<%@ page contentType="text/html;charset=UTF-8" import="byd.mvc.authentication.CurrentRole" %>
<!DOCTYPE html>
<html>
<head>
<title>Admin</title>
</head>
<body>
<h1>Admin</h1>
<p id="role">Role: <%= CurrentRole.getRole(request) %></p>
<p><a href="../Login.jsp">Log in again</a></p>
</body>
</html>
