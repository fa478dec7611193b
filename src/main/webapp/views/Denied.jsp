<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<title>Denied</title>
</head>
<body>
<h1>Denied</h1>
<p>Your role may not see that page. <a href="Login.jsp">Log in</a> with another role.</p>
</body>
</html>
