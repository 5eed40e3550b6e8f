/*
 * Connects named java.util.logging loggers to shared log files that are opened in append mode.
 * registrar attaches a handler once per logger, reuses one FileHandler per file path, and keeps a
 * strong reference to each logger. getCat maps the N38 levels 0 to 3 onto FINE, INFO, WARNING and
 * SEVERE. For a name that was never registered, messages go to the default parent handlers instead
 * of a file.
 */
package n38i.exe;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Gestor de logs de N38 sobre java.util.logging. Cada log se escribe en el fichero
 * N38Constantes.n38FicheroLog (o el indicado en creaLog).
 */
public class N38LogManager {

	/**
	 * The array is indexed by the N38 level, so a level outside 0 to 3 makes getCat throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Level[] NIVELES = {Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE};

	private static N38LogManager instancia = null;

	/** Un FileHandler por fichero de log */
	private static HashMap ficheros = new HashMap();

	/** Los loggers registrados (java.util.logging solo guarda referencias débiles) */
	private static HashMap loggers = new HashMap();

	private N38LogManager() {
	}

	public static synchronized N38LogManager getInstancia() {
		if (instancia == null)
			instancia = new N38LogManager();
		return instancia;
	}

	public static void addLog(String nombre) {
		registrar(nombre, N38Constantes.n38FicheroLog);
	}

	public static N38InterfaceLog creaLog(final String nombre, String fichero) {
		registrar(nombre, fichero);
		// The returned log captures the name and forwards every call to the static getCat.
		return new N38InterfaceLog() {
			public void getCat(int nivel, String mensaje) {
				N38LogManager.getCat(nombre, nivel, mensaje);
			}
		};
	}

	public static void getCat(String nombre, int nivel, String mensaje) {
		Logger.getLogger(nombre).logp(NIVELES[nivel], nombre, null, mensaje);
	}

	private static synchronized void registrar(String nombre, String fichero) {
		Logger logger = Logger.getLogger(nombre);
		// A null path, or a logger that already has handlers, is left unchanged, so repeated
		// addLog calls for one name add no duplicate handler.
		if (fichero == null || logger.getHandlers().length > 0)
			return;
		try {
			Handler handler = (Handler) ficheros.get(fichero);
			if (handler == null) {
				// The true flag opens the file in append mode, and keeping one handler per path
				// makes loggers that name the same path write into one file.
				handler = new FileHandler(fichero, true);
				handler.setFormatter(new SimpleFormatter());
				handler.setLevel(Level.ALL);
				ficheros.put(fichero, handler);
			}
			logger.addHandler(handler);
			loggers.put(nombre, logger);
			logger.setLevel(Level.ALL);
			// Disabling the parent handlers keeps file-logged messages from also going to the
			// console.
			logger.setUseParentHandlers(false);
		} catch (IOException e) {
			System.out.println("N38LogManager: no se puede abrir el fichero de log " + fichero + " -> " + e);
		}
	}
}
