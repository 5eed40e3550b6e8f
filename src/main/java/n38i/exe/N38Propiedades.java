package n38i.exe;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Lee los ficheros de propiedades de N38 y los mantiene abiertos hasta cerrarFicheros().
 */
public class N38Propiedades extends Properties {

	private List ficheros = new ArrayList();

	/**
	 * @param opcion 0: fichero del classpath, otro valor: fichero del sistema de ficheros
	 */
	public void cargar(String fichero, int opcion) throws N38Excepcion {
		try {
			// A missing classpath resource yields null. A missing file throws instead and is
			// reported as unreadable.
			InputStream entrada = opcion == 0
					? N38Propiedades.class.getClassLoader().getResourceAsStream(fichero)
					: new FileInputStream(fichero);
			if (entrada == null)
				throw new N38Excepcion("No se encuentra el fichero " + fichero);
			// Streams stay open until cerrarFicheros. Later loads override keys from earlier ones.
			ficheros.add(entrada);
			load(entrada);
		} catch (IOException e) {
			throw new N38Excepcion("No se puede leer el fichero " + fichero + ": " + e);
		}
	}

	public void cerrarFicheros() {
		for (int i = 0; i < ficheros.size(); i++) {
			// A failed close is printed, and the remaining streams are still closed.
			try {
				((InputStream) ficheros.get(i)).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ficheros.clear();
	}
}
