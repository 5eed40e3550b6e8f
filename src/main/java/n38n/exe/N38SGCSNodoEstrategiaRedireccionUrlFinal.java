/*
 * Redirects the browser straight to the URL that the gestor builds from the n38urlfinal and
 * existeSesionGlobal request parameters, without cookies or a form. It is not one of the three
 * strategies that N38SGCS chooses between.
 */
package n38n.exe;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38Constantes;
import n38i.exe.N38InterfaceLog;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;
import n38i.exe.constantesdist.N38NombresInformacionRedireccionesHashMap;
import n38i.exe.constantesdist.N38NombresParametrosSesionLDAP;

/**
 * <p>Título: N38SGCSNodoEstrategiaRedireccionUrlFinal</p>
 * <p>Descripción: Estrategia de redirección a la UrlFinal</p>
 */

public class N38SGCSNodoEstrategiaRedireccionUrlFinal
		implements N38SGCSEstrategia, N38NombresParametrosSesionLDAP,
		N38NombresInformacionRedireccionesHashMap {

	private N38LogManager logManager = null;
	private N38InterfaceLog log = null;

	public N38SGCSNodoEstrategiaRedireccionUrlFinal() {
	}

	public void ejecutarEstrategia(N38GestorCS n38GestorCS,
								   HttpServletRequest request,
								   HttpServletResponse response) throws
			N38ParameterException, Exception {
		this.logManager = N38LogManager.getInstancia();
		this.log = N38LogManager.creaLog(this.getClass().getName(),
										 N38Constantes.n38FicheroLog);
		this.log.getCat(1,
					   "N38SGCSNodoEstrategiaRedireccionUrlFinal.ejecutarEstrategia ()");
		// Both values are raw request parameters and are null when absent. sendRedirect requires
		// that the response is not yet committed.
		response.sendRedirect(n38GestorCS.generarUrlRedireccionFinal(this.
				getUrlFinal(request),request.getParameter("existeSesionGlobal")));
	}

	/**
	 * Returns the n38urlfinal parameter, or null when the request lacks it.
	 */
	private String getUrlFinal(HttpServletRequest request) {
		return request.getParameter("n38urlfinal");
	}

	public static void main(String[] args) {
	}
}
