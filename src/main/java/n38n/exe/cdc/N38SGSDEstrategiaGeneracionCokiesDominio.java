package n38n.exe.cdc;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38GeneradorFormulariosAutoSubmit;
import n38i.exe.N38LogManager;

/**
 * Estrategia para cuando hay sesión global y aún no hay cookies de dominio común: valida la sesión global,
 * genera las cookies de dominio común y envía lo recibido y los datos de la sesión al nodo (n38urldispatcher)
 */
public class N38SGSDEstrategiaGeneracionCokiesDominio implements N38SGSDEstrategia {

	public void ejecutarEstrategia(N38SGSD sgsd, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Validation runs first, so if it fails, the exception is thrown before any cookie is set.
		HashMap sesionGlobal = sgsd.validaSesionGlobal(request);
		establecerCookiesDominioComun(sgsd, request, response);
		HashMap parametros = sgsd.obtenerDatosRecibidosRequest(request);
		// Session values override received parameters that have the same key.
		parametros.putAll(sesionGlobal);
		String urlNodo = sgsd.getUrlNucleoRedirecciones(request);
		N38LogManager.getCat(sgsd.getClass().getName(), 0, this.getClass().getName() + " -> " + urlNodo);
		N38GeneradorFormulariosAutoSubmit.devolverFormulario(request, response,
				N38GeneradorFormulariosAutoSubmit.generarFormularioAutosubmitEstrella(parametros, urlNodo));
	}

	/**
	 * Hook that subclasses override to update the cookies instead of generating them.
	 */
	protected void establecerCookiesDominioComun(N38SGSD sgsd, HttpServletRequest request, HttpServletResponse response) throws Exception {
		sgsd.generarCookiesDominioComun(request, response);
	}
}
