/*
 * STAND-IN (stubs/): sustituto del cliente del servicio de sesiones N38 (n38a.exe), que no está aquí.
 * Guarda las sesiones en memoria; las crea el sustituto de la aplicación de login (N38AppLoginServlet).
 */
package n38a.exe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class N38APISesion {

	/** Sesiones por n38uidsesion: n38uidsesion, n38uidsesionglobal, n38dominiouid, n38valorhash, n38uidsistemaxlnets, n38urlfinal */
	private static final Map sesiones = new ConcurrentHashMap();

	/**
	 * Crea una sesión para el usuario.
	 * @return los datos de la sesión creada
	 */
	public static HashMap crearSesion(String usuario, String dominioUid, String uidSistemaXlNetS, String urlFinal) {
		HashMap sesion = new HashMap();
		sesion.put("n38usuario", usuario);
		sesion.put("n38uidsesion", UUID.randomUUID().toString());
		sesion.put("n38uidsesionglobal", UUID.randomUUID().toString());
		sesion.put("n38dominiouid", dominioUid);
		sesion.put("n38valorhash", UUID.randomUUID().toString());
		sesion.put("n38uidsistemaxlnets", uidSistemaXlNetS);
		sesion.put("n38urlfinal", urlFinal);
		sesiones.put(sesion.get("n38uidsesion"), sesion);
		return new HashMap(sesion);
	}

	/**
	 * Valida las cookies de sesión n38UidSesion, n38DominioUid y n38Firma.
	 */
	public Document n38APISesionValida(HttpServletRequest request) {
		Map sesion = (Map) sesiones.get(String.valueOf(getCookie(request, "n38UidSesion")));
		if (sesion != null && Objects.equals(sesion.get("n38dominiouid"), getCookie(request, "n38DominioUid"))
				&& sesion.get("n38valorhash").equals(getCookie(request, "n38Firma")))
			return documentoSesion(sesion);
		return documentoError();
	}

	/**
	 * Valida la sesión global del parámetro n38uidsesionglobal o, si no está, de la cookie n38UidSesionGlobal.
	 */
	public Document n38APISesionValidaGlobal(HttpServletRequest request) {
		String uidGlobal = request.getParameter("n38uidsesionglobal");
		if (uidGlobal == null || "".equals(uidGlobal))
			uidGlobal = getCookie(request, "n38UidSesionGlobal");
		for (Iterator it = sesiones.values().iterator(); it.hasNext();) {
			Map sesion = (Map) it.next();
			if (sesion.get("n38uidsesionglobal").equals(uidGlobal))
				return documentoSesion(sesion);
		}
		return documentoError();
	}

	private static String getCookie(HttpServletRequest request, String nombre) {
		Cookie[] cookies = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if (nombre.equals(cookies[i].getName()))
				return cookies[i].getValue();
		}
		return null;
	}

	private static Document documentoSesion(Map sesion) {
		Document documento = nuevoDocumento();
		Element elemento = (Element) documento.getDocumentElement()
				.appendChild(documento.createElement("elementos")).appendChild(documento.createElement("elemento"));
		for (Iterator it = sesion.entrySet().iterator(); it.hasNext();) {
			Map.Entry dato = (Map.Entry) it.next();
			if (dato.getValue() == null)
				continue;
			Element parametro = (Element) elemento.appendChild(documento.createElement("parametro"));
			parametro.setAttribute("id", (String) dato.getKey());
			parametro.appendChild(documento.createElement("valor")).setTextContent((String) dato.getValue());
		}
		return documento;
	}

	private static Document documentoError() {
		Document documento = nuevoDocumento();
		documento.getDocumentElement().appendChild(documento.createElement("error"))
				.appendChild(documento.createElement("codigo")).setTextContent("E115");
		return documento;
	}

	private static Document nuevoDocumento() {
		try {
			Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			documento.appendChild(documento.createElement("n38"));
			return documento;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
