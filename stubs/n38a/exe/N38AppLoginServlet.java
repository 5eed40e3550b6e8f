/*
 * STAND-IN (stubs/): sustituto de la aplicación de login N38 (n38loginasociado), que no está aquí.
 * Pide un usuario, crea la sesión en el sustituto N38APISesion y envía lo recibido más
 * n38uidsesionglobal al SGSD (n38urlsgsd). No comprueba contraseñas.
 */
package n38a.exe;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38GeneradorFormulariosAutoSubmit;

public class N38AppLoginServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HashMap recibidos = new HashMap();
		StringBuffer ocultos = new StringBuffer();
		for (Enumeration nombres = request.getParameterNames(); nombres.hasMoreElements();) {
			String nombre = (String) nombres.nextElement();
			if ("n38usuario".equals(nombre))
				continue;
			recibidos.put(nombre, request.getParameter(nombre));
			ocultos.append("<input type=\"hidden\" name=\"").append(escapar(nombre)).append("\" value=\"")
					.append(escapar(request.getParameter(nombre))).append("\"/>\n");
		}
		String usuario = request.getParameter("n38usuario");
		if (usuario != null && !"".equals(usuario.trim())) {
			recibidos.put("n38uidsesionglobal", N38APISesion.crearSesion(usuario.trim(), request.getParameter("n38dominiouid"),
					request.getParameter("n38uidsistemaxlnets"), request.getParameter("n38urlfinal")).get("n38uidsesionglobal"));
			N38GeneradorFormulariosAutoSubmit.devolverFormulario(request, response,
					N38GeneradorFormulariosAutoSubmit.generarFormularioAutosubmitEstrella(recibidos, request.getParameter("n38urlsgsd")));
			return;
		}
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print("<html><body><h1>Login N38 (sustituto)</h1>\n"
				+ (usuario == null ? "" : "<p>Debe indicar un usuario.</p>\n")
				+ "<form method=\"post\" action=\"N38AppLogin\">\n" + ocultos
				+ "Usuario: <input type=\"text\" name=\"n38usuario\"/> <input type=\"submit\" value=\"Entrar\"/>\n</form></body></html>\n");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
