/*
 * Servlet entry point for the star core. It checks the redirect parameters, picks one of two
 * N38SGCSEstrategia implementations, and runs it with a new N38GestorCS, and POST behaves like
 * GET.
 */
package n38n.exe;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Arranque del Núcleo Estrella
 */
public class N38NodoEstrellaServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		N38GestorCS n38GestorCS = new N38GestorCS();
		N38GeneradorInfRedirecciones generador = N38GeneradorInfRedirecciones.getInstance();
		// A false result ends the request here, and no strategy runs.
		if (!generador.controlarParametrosInfRedirecciones(request, response))
			return;
		// isRedirecccionSGSD chooses between forwarding to the SGSD and sending to the final URL.
		N38SGCSEstrategia estrategia = generador.isRedirecccionSGSD(request)
				? new N38SGCSNodoEstrategiaRedireccionSGSD()
				: new N38SGCSNodoEstrategiaRedireccionUrlFinal();
		try {
			estrategia.ejecutarEstrategia(n38GestorCS, request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
