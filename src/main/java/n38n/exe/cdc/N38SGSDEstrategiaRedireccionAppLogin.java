/*
 * SGSD strategy used when there is no global session. It posts every received parameter to the
 * login application through an autosubmit form. The login URL is taken from the n38loginasociado
 * parameter.
 */
package n38n.exe.cdc;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38GeneradorFormulariosAutoSubmit;
import n38i.exe.N38LogManager;

/**
 * Estrategia para cuando no hay sesión global: se envía todo lo recibido a la aplicación de login
 */
public class N38SGSDEstrategiaRedireccionAppLogin implements N38SGSDEstrategia {

	public void ejecutarEstrategia(N38SGSD sgsd, HttpServletRequest request, HttpServletResponse response) throws IOException {
		HashMap parametros = sgsd.obtenerDatosRecibidosRequest(request);
		String urlLogin = (String) parametros.get("n38loginasociado");
		N38LogManager.getCat(sgsd.getClass().getName(), 0, "N38SGSDEstrategiaRedireccionAppLogin -> " + urlLogin);
		try {
			N38GeneradorFormulariosAutoSubmit.devolverFormulario(request, response,
					N38GeneradorFormulariosAutoSubmit.generarFormularioAutosubmitEstrella(parametros, urlLogin));
		} catch (ServletException e) {
			// The ServletException is wrapped in an IOException so the method can keep its
			// narrower throws clause.
			throw new IOException(e);
		}
	}
}
