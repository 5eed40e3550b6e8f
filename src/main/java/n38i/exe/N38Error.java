package n38i.exe;

/**
 * Error devuelto en un documento N38: &lt;n38&gt;&lt;error&gt;&lt;codigo&gt;E115&lt;/codigo&gt;&lt;/error&gt;&lt;/n38&gt;
 */
public class N38Error {

	private String codigo = null;

	/**
	 * Stores the code as given, and n38getCodigo returns it unchanged.
	 */
	public N38Error(String codigo) {
		this.codigo = codigo;
	}

	public String n38getCodigo() {
		return codigo;
	}
}
