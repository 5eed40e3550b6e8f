package n38n.exe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import n38i.exe.N38Constantes;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;

/**
 * Dominios web configurados (n38DominioWeb.DOMINIO=URL del nodo en n38n.properties).
 * Un dominio que empieza por punto incluye sus subdominios.
 */
public class N38GestorDominiosWeb {

	public N38GestorDominiosWeb() {
		N38LogManager.addLog(this.getClass().getName());
	}

	/**
	 * @return el dominio web configurado al que pertenece el host de la URL
	 */
	public String getDominioWeb(String url, String dominioUid, String ip) throws N38ParameterException {
		String host = null;
		try {
			host = new URL(url).getHost();
		} catch (MalformedURLException e) {
			N38LogManager.getCat(this.getClass().getName(), 3, "URL de dominio web incorrecta -> " + url);
			throw new N38ParameterException();
		}
		for (Iterator it = N38Constantes.n38DominiosWeb.stringPropertyNames().iterator(); it.hasNext();) {
			String dominioWeb = (String) it.next();
			if (host.equals(dominioWeb) || (dominioWeb.startsWith(".") && host.endsWith(dominioWeb)))
				return dominioWeb;
		}
		N38LogManager.getCat(this.getClass().getName(), 3, "Ningun dominio web sirve a " + host + " (dominio " + dominioUid + ", IP " + ip + ")");
		throw new N38ParameterException();
	}

	/**
	 * @return la URL del nodo de generación de cookies del dominio web
	 */
	public String getUrlRedireccionDominioWeb(String dominioWeb) {
		// Returns null when the domain is not configured.
		return N38Constantes.n38DominiosWeb.getProperty(dominioWeb);
	}

	/**
	 * dominioUid and ip are ignored.
	 */
	public String getUrlRedireccionDominioWeb(String dominioWeb, String dominioUid, String ip) {
		return getUrlRedireccionDominioWeb(dominioWeb);
	}
}
