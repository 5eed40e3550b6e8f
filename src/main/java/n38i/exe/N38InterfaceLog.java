package n38i.exe;

/**
 * Log de una clase: nivel 0 depuración, 1 información, 2 aviso, 3 error.
 */
public interface N38InterfaceLog {

	/**
	 * Level must be 0 to 3; other values throw in the N38LogManager implementation.
	 */
	void getCat(int nivel, String mensaje);
}
