/*
 * Servlet entry point for the domain session server. GET and POST both run
 * N38SGSD.lanzarProcesoGeneracionCDominio on a new instance.
 */
package n38n.exe.cdc;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38Excepcion;

/**
 * Arranque del Servidor de Generación de Sesión de Dominio (N38SGSD)
 */
public class N38SGSDServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			new N38SGSD().lanzarProcesoGeneracionCDominio(request, response);
		} catch (N38Excepcion e) {
			throw new ServletException(e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
