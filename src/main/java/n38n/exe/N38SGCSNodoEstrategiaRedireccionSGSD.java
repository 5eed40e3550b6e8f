/*
 * Answers with an auto-submitting form toward SGSD, built from redirect information that the
 * gestor derives from the node's POST data. N38SGCS uses this strategy when there is no valid
 * session and as its fallback after an N38Excepcion. Unlike the generation strategies, it adds no
 * cookies.
 */
package n38n.exe;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38Constantes;
import n38i.exe.N38InterfaceLog;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;
import n38i.exe.constantesdist.N38NombresParametrosSesionLDAP;

/**
 * Estrategia de redirección al SGSD de generacion de cookies
 * <p>Título: N38SGCSNodoEstrategiaRedireccionSGSD</p>
 * <p>Descripción: Estrategia de redirección al SGSD de generación de cookies</p>
 */

public class N38SGCSNodoEstrategiaRedireccionSGSD
		implements N38SGCSEstrategia, N38NombresParametrosSesionLDAP {
	private HashMap parametrosPeticionesAnterior = null;
	private N38LogManager logManager = null;
	private N38InterfaceLog log = null;

	public N38SGCSNodoEstrategiaRedireccionSGSD() {
	}

	public void ejecutarEstrategia(N38GestorCS n38GestorCS,
								   HttpServletRequest request,
								   HttpServletResponse response) throws
			N38ParameterException, Exception {
		this.logManager = N38LogManager.getInstancia();
		this.log = N38LogManager.creaLog(this.getClass().getName(),
										 N38Constantes.n38FicheroLog);
		this.log.getCat(1,
				"N38SGCSNodoEstrategiaRedireccionSGSD.ejecutarEstrategia ()");
		/****inicio redireccion*****/

		n38GestorCS.generarInformacionRedireccionSGSD(n38GestorCS.obtenerInformacionRedieccionNodoPOST(
				request), request);



		// Must come after generarInformacionRedireccionSGSD, whose result is not kept here; the
		// form can only draw on what that call stored, because it is given just the request and
		// response.
		n38GestorCS.generarFormularioAutosubmit(request, response);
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
