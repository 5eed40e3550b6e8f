package n38i.exe;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Genera los formularios que se envían solos (POST) para pasar la información de un salto a otro.
 */
public class N38GeneradorFormulariosAutoSubmit {

	/**
	 * Página con un formulario que envía por POST a url los valores del HashMap y se envía solo.
	 */
	public static String generarFormularioAutosubmitEstrella(HashMap parametros, String url)
			throws ServletException, IOException {
		StringBuffer formulario = new StringBuffer();
		formulario.append("<html><body onload=\"document.forms[0].submit()\">\n")
				.append("<form method=\"post\" action=\"").append(escapar(url)).append("\">\n");
		// Field order follows HashMap iteration, so it is not fixed. Entries with null values are
		// left out.
		for (Iterator it = parametros.entrySet().iterator(); it.hasNext();) {
			Map.Entry parametro = (Map.Entry) it.next();
			if (parametro.getValue() != null)
				formulario.append("<input type=\"hidden\" name=\"").append(escapar(parametro.getKey()))
						.append("\" value=\"").append(escapar(parametro.getValue())).append("\"/>\n");
		}
		// The form submits itself on load. The noscript button covers browsers that do not run
		// scripts.
		formulario.append("<noscript><input type=\"submit\" value=\"Continuar\"/></noscript>\n</form></body></html>\n");
		return formulario.toString();
	}

	/**
	 * Escribe el formulario para los atributos de la petición N38InformacionRedirecciones y redireccion.
	 */
	public static void generarFormularioAutosubmitGestorCS(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Needs the N38InformacionRedirecciones request attribute, or this throws
		// NullPointerException. The redireccion attribute becomes the form action.
		N38InformacionRedirecciones informacion = (N38InformacionRedirecciones) request.getAttribute("N38InformacionRedirecciones");
		devolverFormulario(request, response, generarFormularioAutosubmitEstrella(informacion.obtenerHashMap2Redirect(),
				(String) request.getAttribute("redireccion")));
	}

	public static void devolverFormulario(HttpServletRequest request, HttpServletResponse response, String formulario)
			throws IOException {
		// Set before getWriter so the writer uses UTF-8. flushBuffer then commits the response.
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(formulario);
		response.flushBuffer();
	}

	private static String escapar(Object texto) {
		// & must be replaced first, or the & of the entities added next would be escaped again.
		// Null becomes the text null.
		return String.valueOf(texto).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
