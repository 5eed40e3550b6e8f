package n38n.exe.cdc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Estrategia del Servidor de Generación de Sesión de Dominio (N38SGSD).
 */
public interface N38SGSDEstrategia {

	/**
	 * Runs one request against the given N38SGSD; exceptions propagate.
	 */
	void ejecutarEstrategia(N38SGSD sgsd, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
