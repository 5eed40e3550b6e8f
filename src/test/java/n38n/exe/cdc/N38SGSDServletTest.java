/*
 * Tests the SGSD servlet with the fields the core servlet forwards. With no known global session
 * it sends them unchanged to the login page. With one, taken from the parameter or the
 * n38UidSesionGlobal cookie, it sets cookies on n38dominiocomuncookie and forwards that session's
 * uid and hash to n38urldispatcher. Sessions come from N38APISesion.crearSesion, whose store is
 * static, so they outlive each test.
 */
package n38n.exe.cdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import n38a.exe.N38APISesion;
import n38n.exe.N38Navegador;

import org.junit.Test;

public class N38SGSDServletTest {

	/** Lo que el Núcleo Estrella envía al SGSD: parámetros del dominio y de la petición */
	private static Map recibidos(String uidSesionGlobal) {
		Map parametros = new HashMap();
		parametros.put("ip", "127.0.0.1");
		parametros.put("n38dominiouid", "n38dominiolocal");
		parametros.put("n38urlfinal", N38Navegador.PAGINA);
		parametros.put("n38loginasociado", N38Navegador.LOGIN);
		parametros.put("n38urldispatcher", N38Navegador.NODO);
		parametros.put("n38dominiocomuncookie", "localhost");
		parametros.put("n38uidsistemaxlnets", "n38n");
		// With null the parameter is left out rather than sent empty, so a session can only come
		// from a cookie.
		if (uidSesionGlobal != null)
			parametros.put("n38uidsesionglobal", uidSesionGlobal);
		return parametros;
	}

	@Test
	public void loginGeneracionYActualizacionDeCookiesDeDominio() throws Exception {
		N38Navegador navegador = new N38Navegador();
		N38Navegador.Respuesta respuesta = navegador.enviar(N38Navegador.SGSD, recibidos(null));
		assertEquals(N38Navegador.LOGIN, respuesta.accion());
		// Compared with a freshly built map: the login page receives exactly the fields sent.
		assertEquals(recibidos(null), respuesta.campos());

		HashMap sesion = N38APISesion.crearSesion("ana", "n38dominiolocal", "n38n", N38Navegador.PAGINA);
		// The global uid goes in as a parameter. The dispatcher receives the uid and hash of the
		// session it belongs to, plus the request IP.
		respuesta = navegador.enviar(N38Navegador.SGSD, recibidos((String) sesion.get("n38uidsesionglobal")));
		assertEquals("localhost", respuesta.dominioCookie("n38UidSesionGlobal"));
		assertEquals("localhost", respuesta.dominioCookie("n38UidSistemasXLNetS"));
		assertEquals(N38Navegador.NODO, respuesta.accion());
		assertEquals(sesion.get("n38uidsesion"), respuesta.campos().get("n38uidsesion"));
		assertEquals(sesion.get("n38valorhash"), respuesta.campos().get("n38valorhash"));
		assertEquals("127.0.0.1", respuesta.campos().get("ip"));

		Map desdeNodo = recibidos(null);
		// This is the urlorigen value the node test sees the node send. With it, the SGSD answers
		// a 302 to n38urlfinal but still sets the systems cookie.
		desdeNodo.put("urlorigen", "N38NodoCDServlet");
		respuesta = navegador.enviar(N38Navegador.SGSD, desdeNodo);
		assertEquals(302, respuesta.estado);
		assertEquals(N38Navegador.PAGINA, respuesta.cabecera("Location"));
		assertEquals("localhost", respuesta.dominioCookie("n38UidSistemasXLNetS"));
	}

	@Test
	public void actualizacionConSesionSesionDesconocidaYDominioComunAjenoOVacio() throws Exception {
		HashMap sesion = N38APISesion.crearSesion("ana", "n38dominiolocal", "n38n", N38Navegador.PAGINA);
		N38Navegador navegador = new N38Navegador();
		// The global uid is given only as a cookie, so the session is found. The global cookie is
		// not set again, while the systems one is.
		navegador.cookie("localhost", "n38UidSesionGlobal", (String) sesion.get("n38uidsesionglobal"));
		navegador.cookie("localhost", "n38UidSistemasXLNetS", "n38n");
		N38Navegador.Respuesta respuesta = navegador.enviar(N38Navegador.SGSD, recibidos(null));
		assertEquals(N38Navegador.NODO, respuesta.accion());
		assertEquals(sesion.get("n38uidsesion"), respuesta.campos().get("n38uidsesion"));
		assertEquals("localhost", respuesta.dominioCookie("n38UidSistemasXLNetS"));
		assertNull(respuesta.dominioCookie("n38UidSesionGlobal"));

		respuesta = new N38Navegador().enviar(N38Navegador.SGSD, recibidos("desconocida"));
		assertEquals(N38Navegador.LOGIN, respuesta.accion());

		Map ajeno = recibidos((String) sesion.get("n38uidsesionglobal"));
		// A common cookie domain other than localhost ends in a redirect to the error page with
		// n38idError=04.
		ajeno.put("n38dominiocomuncookie", "otro.example");
		respuesta = new N38Navegador().enviar(N38Navegador.SGSD, ajeno);
		assertEquals(302, respuesta.estado);
		assertEquals("http://localhost:8080/N38ErrorRedirecciones.jsp?n38idError=04", respuesta.cabecera("Location"));

		Map vacio = recibidos((String) sesion.get("n38uidsesionglobal"));
		// An empty common domain sets no global cookie and sends the browser to login even though
		// the session exists.
		vacio.put("n38dominiocomuncookie", "");
		respuesta = new N38Navegador().enviar(N38Navegador.SGSD, vacio);
		assertNull(respuesta.dominioCookie("n38UidSesionGlobal"));
		assertEquals(N38Navegador.LOGIN, respuesta.accion());
	}
}
