/*
 * Simple strategy for a local web domain: it first adds the local session cookies and reads
 * redirect information from the session redirect data. If isRedirecccionSGSD holds, it marks
 * N38NodoCDServlet as the origin, builds the final redirect information and answers with an
 * auto-submitting form. Otherwise it redirects straight to the final URL, passing along the
 * existeSesionGlobal parameter.
 */
package n38n.exe;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38Constantes;
import n38i.exe.N38InformacionRedirecciones;
import n38i.exe.N38InterfaceLog;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;
import n38i.exe.constantesdist.N38NombresInformacionRedireccionesHashMap;
import n38i.exe.constantesdist.N38NombresServletsGeneracionCookies;

/**
 * <p>Título: N38SGCSEstrategiaGeneracionSimple</p>
 * <p>Descripción: Estrategia de generación de cookies simple cuando el dominio web es LOCAL</p>
 */

public class N38SGCSEstrategiaGeneracionSimple implements
		N38SGCSEstrategia, N38NombresServletsGeneracionCookies, N38NombresInformacionRedireccionesHashMap {

	private N38LogManager logManager = null;
	private N38InterfaceLog log = null;

	public N38SGCSEstrategiaGeneracionSimple() {}

	public void ejecutarEstrategia(N38GestorCS n38GestorCS,
								   HttpServletRequest request,
								   HttpServletResponse response) throws
			N38ParameterException,
			Exception {
		this.logManager = N38LogManager.getInstancia();
		this.log = N38LogManager.creaLog(this.getClass().getName(),N38Constantes.n38FicheroLog);
		this.log.getCat(1,
						"N38SGCSEstrategiaGeneracionSimple.ejecutarEstrategia ()");

		// Runs before either branch, so the cookies are in the headers whether the answer is a
		// form or a redirect.
		n38GestorCS.generarCookiesSesionLocal(request, response);
		N38InformacionRedirecciones infRedirecciones =
				n38GestorCS.obtenerInformacionRedieccionNodoHashMap(
						n38GestorCS.obtenerDatosRedireccionConSesion(request));
		if (n38GestorCS.isRedirecccionSGSD(request)) {
			// The origin is overwritten before generarInformacionRedireccionFinal reads
			// infRedirecciones, so the value taken from the session data is not the one used.
			infRedirecciones.setUrlOrigen(
					"N38NodoCDServlet");
			n38GestorCS.generarInformacionRedireccionFinal(
					infRedirecciones, request);
			// Receives only the request and response, so it depends on the preceding call having
			// stored the final redirect information.
			n38GestorCS.generarFormularioAutosubmit(request, response);
		}
		else {
			// Redireccion a URL FINAL
			response.sendRedirect(n38GestorCS.generarUrlRedireccionFinal(infRedirecciones.getUrlFinal(),
																		  request.getParameter("existeSesionGlobal")));


		}
	}

	public static void main(String[] args) {

	}
}
