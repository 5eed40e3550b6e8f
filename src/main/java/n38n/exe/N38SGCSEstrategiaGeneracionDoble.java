/*
 * Double-session strategy: it carries on only if the cookies pass validarCS or an n38uidsesion
 * parameter is present, and otherwise throws N38Excepcion I001. It builds a post map from the
 * session redirect data and adds the local session cookies. The "redireccion" entry is then taken
 * out as the target URL, and the remaining entries are returned as an auto-submitting form.
 */
package n38n.exe;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38Constantes;
import n38i.exe.N38Excepcion;
import n38i.exe.N38GeneradorFormulariosAutoSubmit;
import n38i.exe.N38InterfaceLog;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;
import n38i.exe.constantesdist.N38NombresParametrosSesionLDAP;

/**
 * Estrategia de generación de cookies DOBLE SESION
 * <p>Título: N38SGCSEstrategiaGeneracionDoble</p>
 * <p>Descripción: Estrategia de generación de cookies DOBLE SESION</p>
 * @see N38GestorCS
 */

public class N38SGCSEstrategiaGeneracionDoble
		implements N38SGCSEstrategia, N38NombresParametrosSesionLDAP {

	private N38LogManager logManager = null;
	private N38InterfaceLog log = null;

	public N38SGCSEstrategiaGeneracionDoble() {}

	public void ejecutarEstrategia(N38GestorCS n38GestorCS,
								   HttpServletRequest request,
								   HttpServletResponse response) throws N38ParameterException,
			Exception {
		this.logManager = N38LogManager.getInstancia();
		this.log = N38LogManager.creaLog(this.getClass().getName(),N38Constantes.n38FicheroLog);
		this.log.getCat(1,
						"N38SGCSEstrategiaGeneracionDoble.ejecutarEstrategia ()");
		HashMap parametrosPeticionesSicar = null;
		String uidsesionRequest = null;
		// ****inicio comprobacion sesion cookies ****/
		uidsesionRequest = request.getParameter("n38uidsesion");
		// validarCS runs on every call, even when the parameter is present. Unlike N38SGCS, an
		// empty parameter string counts as present here. For example, invalid cookies with
		// n38uidsesion=abc proceed, while invalid cookies with no parameter throw I001.
		if (!n38GestorCS.validarCS(request) && uidsesionRequest == null) {
			throw new N38Excepcion("I001");
		}
		else {
			// ****fin comprobacion sesion cookies ****/
			parametrosPeticionesSicar = n38GestorCS.generarHashMapPostDoble(n38GestorCS.
					obtenerDatosRedireccionConSesion(request), request);
			// Cookies travel in the response headers, so they are added before devolverFormulario
			// writes the form.
			n38GestorCS.generarCookiesSesionLocal(request, response);
			// obtengo la URL a la que se envía
			String urlRedireccion = (String) parametrosPeticionesSicar.get(
					"redireccion");
			// The target URL is removed so that it is not also posted as a form field; only the
			// remaining entries become inputs.
			parametrosPeticionesSicar.remove("redireccion");
			String formularioAutoSubmit =
					N38GeneradorFormulariosAutoSubmit.
					generarFormularioAutosubmitEstrella(parametrosPeticionesSicar,
														urlRedireccion);
			N38GeneradorFormulariosAutoSubmit.
					devolverFormulario(request, response, formularioAutoSubmit);
		}

	}

	public static void main(String[] args) {

	}
}
