/*
 * Picks one of three cookie-generation strategies for an HTTP request and runs it, handing each
 * the single N38GestorCS built in the constructor. obtenerEstrategia checks for a session first: a
 * non-blank n38uidsesion request parameter is enough on its own, otherwise the n38uidsesion entry
 * of the map from obtenerHashMapCS must be non-blank and pass validarCS. With no session the SGSD
 * redirect strategy runs. With a session, double generation runs unless both isGeneracionLocal and
 * isDominioWebLocal hold, in which case simple local generation runs. An N38Excepcion falls back
 * to the SGSD redirect, and any other exception redirects to an error page.
 */
package n38n.exe;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38Excepcion;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;
import n38i.exe.constantesdist.N38NombresParametrosSesionLDAP;

/**
 * Clase principal del sistema de generación de cookies.
 * <p>Título: N38SGCS</p>
 * <p>Descripción: Clase principal del sistema de generación de cookies. Decide y lanza la estrategia
 * de generación según exista o no una sesión válida</p>
 * @see N38GestorCS
 */

public class N38SGCS implements N38NombresParametrosSesionLDAP {

	/**
	 * Shared gestor passed to every strategy and returned by getN38GestorCS, so any state it keeps
	 * is common to all of them for this instance.
	 */
	private N38GestorCS n38GestorCS = null;
	private N38LogManager log = null;
	private N38GestorConstantesCS n38GestorConstantesCS=null;

	public N38SGCS() {
		n38GestorConstantesCS=N38GestorConstantesCS.getInstancia();
		n38GestorCS = new N38GestorCS();
		log = N38LogManager.getInstancia();
		N38LogManager.addLog(this.getClass().getName());
		N38LogManager.getCat(this.getClass().getName(), 0,
							 "\n\r\n\r-->>N38SGCS");
	}

	/**
	 * Both arguments must be the HTTP subtypes, because they are cast in the try block and again
	 * in the handlers.
	 */
	public void lanzarProcesoGeneracionCD(ServletRequest request,
										  ServletResponse response) throws
			Exception {
		try {
			// Codes from obtenerEstrategia: 0 is the SGSD redirect, 1 is double generation, 2 is
			// simple local generation.
			int estrategia = obtenerEstrategia((HttpServletRequest)request);
			switch (estrategia) {
				case 0:
					N38LogManager.getCat(this.getClass().getName(), 0,
										 "-->>N38SGCS va a ejecutar Redireccion al SGSD");
					new N38SGCSNodoEstrategiaRedireccionSGSD().
							ejecutarEstrategia(n38GestorCS, (HttpServletRequest)request,
											   (HttpServletResponse)response);
					N38LogManager.getCat(this.getClass().getName(), 0,
										 "N38SGCS-->>Estrategia Redireccion al SGSD");
					break;
				case 1:
					N38LogManager.getCat(this.getClass().getName(), 0,
										 "-->>N38SGCS va a ejecutar Generación Doble");
					new N38SGCSEstrategiaGeneracionDoble().
							ejecutarEstrategia(n38GestorCS, (HttpServletRequest)request,
											   (HttpServletResponse)response);
					N38LogManager.getCat(this.getClass().getName(), 0,
										 "N38SGCS-->>Estrategia Generación Doble Ejecutada");
					break;
				case 2:
					N38LogManager.getCat(this.getClass().getName(), 0,
										 "-->>N38SGCS va a ejecutar Generación Simple Local");
					new N38SGCSEstrategiaGeneracionSimple().
							ejecutarEstrategia(n38GestorCS, (HttpServletRequest)request,
											   (HttpServletResponse)response);
					N38LogManager.getCat(this.getClass().getName(), 0,
										 "N38SGCS-->>Estrategia Generación Simple Local Ejecutada");
					break;
				default:System.out.println("Es un Caso Nuevoooorrrrr");
			}
		}
		catch (N38Excepcion e) {
			// Catches the I001 that double generation throws when the cookies fail validarCS and
			// no n38uidsesion parameter is sent, and retries as an SGSD redirect. If this fallback
			// throws, the exception leaves the method, because the next catch does not cover this
			// handler.
			System.out.println(
					"EXCEPCIONNNNNNNNN capturada en N38SGCS.lanzarProcesoGeneracionCD --> ejecuta Estrategia Redireccion al SGSD ");
			N38LogManager.getCat(this.getClass().getName(), 0,
								 "EXCEPCIONNNNNNNNN capturada en N38SGCS.lanzarProcesoGeneracionCD --> ejecuta Estrategia Redireccion al SGSD " +

								 e);
			new N38SGCSNodoEstrategiaRedireccionSGSD().
					ejecutarEstrategia(n38GestorCS, (HttpServletRequest)request,
									   (HttpServletResponse)response);
			return;
		}
		catch (Exception e) {
			// Covers every other failure, including ones from isGeneracionLocal or
			// isDominioWebLocal. The browser is sent to N38ErrorRedirecciones.jsp with
			// n38idError=04, and sendRedirect requires that the response is not yet committed.
			System.out.println(
					"EXCEPCION EN N38SGCS.lanzarProcesoGeneracionCD - (ERROR DE CONFIGURACION DE DOMINIOS)- > " +
					e.getMessage());
			N38LogManager.getCat(this.getClass().getName(), 0,
								 "EXCEPCION EN - lanzarProcesoGeneracionCD - N38SGCS (ERROR DE CONFIGURACION DE DOMINIOS)- > " +
					e);
			((HttpServletResponse) response).sendRedirect(
					"N38ErrorRedirecciones.jsp?n38idError=04");
		}
	}

	/**
	 * Returns the same gestor instance that the strategies receive, not a copy.
	 */
	public N38GestorCS getN38GestorCS() {
		return n38GestorCS;
	}

	// 0: redirección al SGSD, 1: generación doble, 2: generación simple local
	private int obtenerEstrategia(HttpServletRequest request) throws N38ParameterException,
			Exception {
		N38LogManager.getCat(this.getClass().getName(), 0,
							 "-->>N38SGCS antes de ejecutar proceso de generacion");
		boolean isGeneracionSimple = false;
		N38LogManager.getCat(this.getClass().getName(), 0,
							 "-->>cookiesDinamicas");
		// A missing session returns 0 before isGeneracionSimple runs, so the gestor's local-domain
		// checks are only reached with a session.
		boolean existeSesionValida = existeSesionValida(request);
		N38LogManager.getCat(this.getClass().getName(), 0, "-->>decide tipo ejecucion");
		if (!existeSesionValida) {
			return 0;
		}
		// For example, isGeneracionLocal true with isDominioWebLocal false gives 1 (double), and
		// both true gives 2 (simple).
		isGeneracionSimple = isGeneracionSimple(request);
		if (!isGeneracionSimple) {
			return 1;
		}
		else if (isGeneracionSimple) {
			return 2;
		}
		return -1;
	}

	private boolean isGeneracionSimple(HttpServletRequest request) throws N38ParameterException, Exception{
		// The && short-circuits, so isDominioWebLocal is only consulted when isGeneracionLocal is
		// true.
		return this.n38GestorCS.isGeneracionLocal(request) &&
				this.n38GestorCS.isDominioWebLocal(request);
	}

	private boolean existeSesionValida(HttpServletRequest request) {
		N38LogManager.getCat(this.getClass().getName(), 0,
							 "N38SGCS.existeSesionValida(HttpServletRequest request)");
		String parametro = null;
		boolean existeSesionParametro = false;
		String sesionCookie = null;
		boolean existeSesionCookie = false;
		// The parameter wins and is not passed to validarCS. A value that is blank after trim,
		// such as "  ", counts as missing and leads to the cookie check.
		parametro = request.getParameter("n38uidsesion");
		existeSesionParametro = parametro != null && !"".equals(parametro.trim());
		if (existeSesionParametro) {
			N38LogManager.getCat(this.getClass().getName(), 0,
								 "existe sesión válida en función de parámetro uidsesion recibido -> " + parametro);
			return true;
		}
		else { //COMPROBAR SI EXISTE SESION DE CS
			// validarCS is called only when the cookie map holds a non-blank n38uidsesion, and its
			// answer is the final result; a blank or missing entry returns false.
			sesionCookie = (String) this.n38GestorCS.obtenerHashMapCS(request)
					.get("n38uidsesion");
			existeSesionCookie = sesionCookie != null &&
					!"".equals(sesionCookie.trim());
			if (existeSesionCookie) {
				N38LogManager.getCat(this.getClass().getName(), 0,
									 "existe cookies sesión y se procede a validarlas");
				return n38GestorCS.validarCS(request);
			}
			return false;
		}
	}

	/**
	 * Delegates to the shared gestor and returns its report unchanged.
	 */
	public StringBuffer refrescaCache() {
		return this.n38GestorCS.refrescaCache();
	}

	public static void main(String[] args) {
	}
}
