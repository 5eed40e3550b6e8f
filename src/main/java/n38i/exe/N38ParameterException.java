package n38i.exe;

/**
 * Parámetros incorrectos o que no se encuentran en la configuración.
 */
public class N38ParameterException extends N38Excepcion {

	/**
	 * Fixed code and message, PARAMETROS INCORRECTOS, whatever the cause.
	 */
	public N38ParameterException() {
		super("PARAMETROS INCORRECTOS");
	}
}
