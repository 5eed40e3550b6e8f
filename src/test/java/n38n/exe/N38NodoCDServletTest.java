/*
 * Posts session parameters to the node servlet through N38Navegador. It checks which cookies the
 * servlet sets for which host, where it sends the browser next and with which fields. Each case
 * starts from the map built by sesion and changes one entry.
 */
package n38n.exe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class N38NodoCDServletTest {

	/**
	 * The argument fills both n38urlfinal and n38urldominioweb, so the host of the protected page
	 * is chosen in one place.
	 */
	private static Map sesion(String urlDominioWeb) {
		Map parametros = new HashMap();
		parametros.put("n38uidsesion", "uid1");
		parametros.put("n38dominiouid", "n38dominiolocal");
		parametros.put("n38valorhash", "firma1");
		parametros.put("ip", "127.0.0.1");
		parametros.put("n38urlfinal", urlDominioWeb);
		parametros.put("n38urldominioweb", urlDominioWeb);
		return parametros;
	}

	@Test
	public void generacionSimpleYDoble() throws Exception {
		// With the page on localhost, all three cookies are set in one pass. The urlorigen sent on
		// is the bare servlet name, not the full NODO URL asserted when the session is missing.
		N38Navegador.Respuesta respuesta = new N38Navegador().enviar(N38Navegador.NODO, sesion(N38Navegador.PAGINA));
		assertEquals("localhost", respuesta.dominioCookie("n38UidSesion"));
		assertEquals("localhost", respuesta.dominioCookie("n38DominioUid"));
		assertEquals("localhost", respuesta.dominioCookie("n38Firma"));
		assertEquals(N38Navegador.SGSD, respuesta.accion());
		assertEquals("N38NodoCDServlet", respuesta.campos().get("urlorigen"));

		Map parametros = sesion(N38Navegador.PAGINA);
		parametros.put("existeSesionGlobal", "true");
		respuesta = new N38Navegador().enviar(N38Navegador.NODO, parametros);
		assertEquals(302, respuesta.estado);
		assertEquals(N38Navegador.PAGINA + "?existeSesionGlobal=true", respuesta.cabecera("Location"));

		String pagina127 = "http://127.0.0.1:8080/protegida.html";
		respuesta = new N38Navegador().enviar(N38Navegador.NODO, sesion(pagina127));
		assertEquals("localhost", respuesta.dominioCookie("n38UidSesion"));
		assertEquals("http://127.0.0.1:8080/N38NodoCDServlet", respuesta.accion());
		respuesta = new N38Navegador().enviar(respuesta.accion(), respuesta.campos());
		assertEquals("127.0.0.1", respuesta.dominioCookie("n38UidSesion"));
		assertEquals("127.0.0.1", respuesta.dominioCookie("n38Firma"));
		assertEquals(N38Navegador.SGSD, respuesta.accion());
	}

	@Test
	public void sinSesionODominioWebDesconocidoVaAlSGSD() throws Exception {
		Map parametros = sesion(N38Navegador.PAGINA);
		parametros.remove("n38uidsesion");
		N38Navegador.Respuesta respuesta = new N38Navegador().enviar(N38Navegador.NODO, parametros);
		assertEquals(N38Navegador.SGSD, respuesta.accion());
		assertEquals(N38Navegador.NODO, respuesta.campos().get("urlorigen"));
		assertNull(respuesta.dominioCookie("n38UidSesion"));

		// An unknown web domain host gives a plain 200 page toward the SGSD and sets no session
		// cookie.
		respuesta = new N38Navegador().enviar(N38Navegador.NODO, sesion("http://otro.example/protegida.html"));
		assertEquals(200, respuesta.estado);
		assertEquals(N38Navegador.SGSD, respuesta.accion());
		assertNull(respuesta.dominioCookie("n38UidSesion"));
	}
}
