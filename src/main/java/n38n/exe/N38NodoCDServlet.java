/*
 * Servlet entry point for the cookie generation node. GET and POST both run
 * N38SGCS.lanzarProcesoGeneracionCD on a new instance. Any exception it throws is wrapped in a
 * ServletException for the container.
 */
package n38n.exe;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Arranque del nodo de generación de cookies (N38SGCS)
 */
public class N38NodoCDServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			new N38SGCS().lanzarProcesoGeneracionCD(request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
