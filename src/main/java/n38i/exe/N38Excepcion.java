package n38i.exe;

/**
 * Excepción del sistema N38 con su código de error.
 */
public class N38Excepcion extends Exception {

	private String codigo = null;

	/**
	 * The code is also the message, so getMessage equals getCodigo.
	 */
	public N38Excepcion(String codigo) {
		super(codigo);
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
