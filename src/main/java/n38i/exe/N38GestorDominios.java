package n38i.exe;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Carga y guarda en caché los datos de los dominios (N38Constantes.n38FicheroDominios):
 * un documento &lt;n38&gt; por dominio dentro de &lt;dominios&gt;.
 */
public class N38GestorDominios {

	private static N38GestorDominios instancia = null;

	/** Documentos de los dominios cargados */
	private List dominios = new ArrayList();

	private N38GestorDominios() {
		N38LogManager.addLog(this.getClass().getName());
		refrescaCache();
	}

	/**
	 * Created once under the class lock. The constructor loads the cache, so the first call reads
	 * the domains file.
	 */
	public static synchronized N38GestorDominios getInstancia() {
		if (instancia == null)
			instancia = new N38GestorDominios();
		return instancia;
	}

	/**
	 * El dominio con ese uid o, si no lo hay, el que sirve a esa IP, como documento nuevo.
	 */
	public Document getN38Dominio(String uid, String ip) throws N38ParameterException {
		Document dominio = buscarDominio("n38dominiouid", uid);
		// Looked up by uid first, with the IP as the fallback. Example: [::1] is matched as ::1.
		if (dominio == null && ip != null) // el contenedor puede dar las IPv6 entre corchetes
			dominio = buscarDominio("n38ips", ip.replace("[", "").replace("]", ""));
		if (dominio == null) {
			N38LogManager.getCat(this.getClass().getName(), 3, "No hay dominio para uid " + uid + " ni IP " + ip);
			throw new N38ParameterException();
		}
		// Returns a copy, so changes made by the caller never reach the cached document.
		return copiar(dominio.getDocumentElement());
	}

	public String[] getParametroDominio(String uid, String ip, String nombre) throws N38ParameterException {
		return (String[]) new N38ManejoXML().obtenerAtributoDeXMLSimple(getN38Dominio(uid, ip), nombre).toArray(new String[0]);
	}

	/**
	 * Vuelve a leer los datos de los dominios.
	 * @return los dominios cargados
	 */
	public synchronized StringBuffer refrescaCache() {
		// A new list replaces the cache only after the whole file parses. On a missing resource or
		// a parse error the previous domains stay, and the error text is returned and logged.
		StringBuffer resultado = new StringBuffer();
		List cargados = new ArrayList();
		try (InputStream entrada = N38GestorDominios.class.getClassLoader().getResourceAsStream(N38Constantes.n38FicheroDominios)) {
			NodeList lista = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entrada)
					.getDocumentElement().getElementsByTagName("n38");
			for (int i = 0; i < lista.getLength(); i++) {
				// Each n38 element becomes its own document, so later lookups only see that
				// domain's parametros.
				Document dominio = copiar((Element) lista.item(i));
				cargados.add(dominio);
				resultado.append("Dominio cargado: ")
						.append(new N38ManejoXML().obtenerAtributoDeXMLSimple(dominio, "n38dominiouid"))
						.append(" IPs: ").append(new N38ManejoXML().obtenerAtributoDeXMLSimple(dominio, "n38ips")).append("\n");
			}
			dominios = cargados;
		} catch (Exception e) {
			resultado.append("Error al cargar los dominios de ").append(N38Constantes.n38FicheroDominios).append(": ").append(e);
		}
		N38LogManager.getCat(this.getClass().getName(), 1, resultado.toString());
		return resultado;
	}

	private Document buscarDominio(String parametro, String valor) {
		for (int i = 0; i < dominios.size(); i++) {
			Document dominio = (Document) dominios.get(i);
			// Matches one exact value among the parameter's values. The first domain in file order
			// wins.
			if (new N38ManejoXML().obtenerAtributoDeXMLSimple(dominio, parametro).contains(valor))
				return dominio;
		}
		return null;
	}

	private static Document copiar(Element elemento) {
		try {
			Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			documento.appendChild(documento.importNode(elemento, true));
			return documento;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
