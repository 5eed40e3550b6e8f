package n38i.exe;

import java.util.Iterator;
import java.util.Properties;

/**
 * Constantes de configuración de N38, leídas del fichero de propiedades.
 * Los valores quedan en campos estáticos para las clases de n38i.
 */
public class N38Constantes {

	/** Prefijo de las propiedades de dominios web: n38DominioWeb.DOMINIO=URL del nodo */
	private static final String PREFIJO_DOMINIO_WEB = "n38DominioWeb.";

	/** Fichero de log */
	public static String n38FicheroLog = null;

	/** Fichero (classpath) con los datos de los dominios */
	public static String n38FicheroDominios = null;

	/** Dominios web y la URL del nodo de generación de cookies de cada uno */
	public static Properties n38DominiosWeb = new Properties();

	protected N38Propiedades propiedades = null;

	public N38Constantes() {
		propiedades = new N38Propiedades();
	}

	/**
	 * Load failures are printed, not thrown. The static fields then keep whatever an earlier load
	 * set.
	 */
	public N38Constantes(String pathFicheroPropiedades, int opcion) {
		this();
		try {
			cargar(pathFicheroPropiedades, opcion);
		} catch (N38Excepcion e) {
			e.printStackTrace();
		}
	}

	public N38Constantes(String ficheroconfiguracion) throws N38Excepcion {
		this();
		cargar(ficheroconfiguracion, 0);
	}

	/**
	 * This overwrites the static fields on every call. Domain entries only accumulate: keys from
	 * earlier files stay unless a later file redefines them.
	 */
	private void cargar(String fichero, int opcion) throws N38Excepcion {
		propiedades.cargar(fichero, opcion);
		n38FicheroLog = propiedades.getProperty("n38FicheroLog");
		n38FicheroDominios = propiedades.getProperty("n38FicheroDominios");
		for (Iterator it = propiedades.stringPropertyNames().iterator(); it.hasNext();) {
			String nombre = (String) it.next();
			// Example: n38DominioWeb.localhost=URL stores localhost -> URL. The prefix is 14
			// characters long.
			if (nombre.startsWith(PREFIJO_DOMINIO_WEB))
				n38DominiosWeb.setProperty(nombre.substring(PREFIJO_DOMINIO_WEB.length()), propiedades.getProperty(nombre));
		}
	}
}
