package n38n.exe;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38ParameterException;

/**
 * Estrategia del sistema de generación de cookies (N38SGCS) y del Núcleo Estrella.
 */
public interface N38SGCSEstrategia {

	/**
	 * Each call handles one request, and any exception propagates to the calling servlet.
	 */
	void ejecutarEstrategia(N38GestorCS n38GestorCS, HttpServletRequest request, HttpServletResponse response)
			throws N38ParameterException, Exception;
}
