<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<title>Login</title>
</head>
<body>
<h1>Login</h1>
<form method="post" action="Login.jsp">
  <p>Role: <select name="role"><option>admin</option><option>guest</option></select>
    <button type="button" onclick="__doPostBack('login')">Log in</button></p>
</form>
</body>
</html>
