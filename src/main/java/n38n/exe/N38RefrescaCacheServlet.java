/*
 * Servlet that reloads the domain cache through N38SGCS.refrescaCache and writes the returned
 * report as plain text. POST behaves like GET.
 */
package n38n.exe;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Refresca la caché de dominios y devuelve lo cargado
 */
public class N38RefrescaCacheServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The content type is set before getWriter so that the writer encodes in UTF-8.
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().print(new N38SGCS().refrescaCache());
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
