package n38n.exe.cdc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Estrategia para cuando ya hay cookies de dominio común y la petición no viene de un nodo: valida la
 * sesión global, actualiza las cookies de dominio común y envía como la generación
 */
public class N38SGSDEstrategiaActualizacionCokiesDominioSesion extends N38SGSDEstrategiaGeneracionCokiesDominio {

	/**
	 * Only the cookie step differs: existing common-domain cookies are updated, not generated.
	 */
	protected void establecerCookiesDominioComun(N38SGSD sgsd, HttpServletRequest request, HttpServletResponse response) throws Exception {
		sgsd.actualizarCookiesDominioComun(request, response);
	}
}
