/*
 * Holds the key/value map that is carried from one hop of the redirect flow to the next. The map
 * is seeded from the first valor of each parametro in an N38 document. Explicit parameters,
 * request parameters or the setters can then overwrite those values. obtenerHashMap2Redirect hands
 * out a copy that is used to build the autosubmit form, and the getters read single keys back.
 */
package n38i.exe;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Información que se pasa de un salto a otro del sistema: los parámetros (primer valor) del
 * documento N38 de dominio o sesión, sobreescritos por los recibidos.
 */
public class N38InformacionRedirecciones {

	private HashMap informacion = new HashMap();

	public N38InformacionRedirecciones(Document documento, HashMap parametros) {
		NodeList lista = documento.getElementsByTagName("parametro");
		for (int i = 0; i < lista.getLength(); i++) {
			Element parametro = (Element) lista.item(i);
			NodeList valores = parametro.getElementsByTagName("valor");
			// A parametro with no valor child is skipped, and when there are several only the
			// first is kept. Parameters that share an id overwrite each other in document order,
			// so the last one wins.
			if (valores.getLength() > 0)
				informacion.put(parametro.getAttribute("id"), valores.item(0).getTextContent().trim());
		}
		// Explicit values are applied after the document values, so they replace document values
		// that have the same key.
		informacion.putAll(parametros);
	}

	public N38InformacionRedirecciones(Document documento, String urlFinal) {
		this(documento, new HashMap());
		informacion.put("n38urlfinal", urlFinal);
	}

	public HashMap obtenerHashMap2Redirect() {
		// This is a shallow copy, so adding or removing keys in the result leaves this object's
		// map untouched.
		return new HashMap(informacion);
	}

	public void recuperarParametrosRequest(HttpServletRequest request) {
		Enumeration nombres = request.getParameterNames();
		while (nombres.hasMoreElements()) {
			String nombre = (String) nombres.nextElement();
			// getParameter keeps only the first value of a multi-valued parameter, and that value
			// replaces any document value with the same name.
			informacion.put(nombre, request.getParameter(nombre));
		}
	}

	public void setUrlOrigen(String urlOrigen) {
		informacion.put("urlorigen", urlOrigen);
	}

	public void setDominioWeb(String dominioWeb) {
		informacion.put("n38dominioweb", dominioWeb);
	}

	public String getUrlNucleoEstrella() {
		return get("n38urlnucleoestrella");
	}

	public String getUrlDominioWeb() {
		return get("n38urldominioweb");
	}

	public String getN38DominioUid() {
		return get("n38dominiouid");
	}

	public String getIp() {
		return get("ip");
	}

	public String getUrlAppLogin() {
		return get("n38loginasociado");
	}

	public String getUrlSGSD() {
		return get("n38urlsgsd");
	}

	public String getUrlFinal() {
		return get("n38urlfinal");
	}

	public String getUidSesionGlobal() {
		return get("n38uidsesionglobal");
	}

	public String getN38DominioComunCookie() {
		return get("n38dominiocomuncookie");
	}

	public String getN38UidSistemaXlNetS() {
		return get("n38uidsistemaxlnets");
	}

	/**
	 * Reads the first value straight from the given document instead of the map, and returns null
	 * when the parameter is absent.
	 */
	public String getN38UidSistemaXlNetS(Document documento) {
		List valores = new N38ManejoXML().obtenerAtributoDeXMLSimple(documento, "n38uidsistemaxlnets");
		return valores.isEmpty() ? null : (String) valores.get(0);
	}

	private String get(String nombre) {
		return (String) informacion.get(nombre);
	}
}
