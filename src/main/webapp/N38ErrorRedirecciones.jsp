<%@ page contentType="text/html;charset=UTF-8" %>
<% String codigo = String.valueOf(request.getParameter("n38idError")).replaceAll("[^A-Za-z0-9]", ""); %>
<!DOCTYPE html>
<html>
<head><title>Error N38</title></head>
<body>
<h1>Error en las redirecciones N38</h1>
<p>Código de error: <%= codigo %></p>
</body>
</html>
