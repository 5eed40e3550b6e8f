/*
 * End-to-end tests of the protection on the sample page, run through the N38Navegador client
 * against the embedded server. One test goes from no session, to a forged signature, to a valid
 * session. The other checks the error redirect for a client address that no domain serves.
 */
package n38n.exe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import n38a.exe.N38APISesion;

import org.junit.Test;

public class N38FiltroValidacionCSTest {

	@Test
	public void sinSesionVaAlNucleoYConSesionReenviaLosParametrosGuardados() throws Exception {
		N38Navegador navegador = new N38Navegador();
		N38Navegador.Respuesta respuesta = navegador.enviar(N38Navegador.PAGINA + "?x=1", null);
		// With no cookies, the page answers with a form that posts to the star core. The form
		// carries the caller's IP and the page as N38API, web domain URL and final URL.
		assertEquals(N38Navegador.NUCLEO, respuesta.accion());
		Map campos = respuesta.campos();
		assertEquals("127.0.0.1", campos.get("ip"));
		assertEquals(N38Navegador.PAGINA, campos.get("N38API"));
		assertEquals(N38Navegador.PAGINA, campos.get("n38urldominioweb"));
		assertEquals(N38Navegador.PAGINA, campos.get("n38urlfinal"));
		assertEquals(N38Navegador.SGSD, campos.get("n38urlsgsd"));

		// A session created directly through N38APISesion supplies a real session uid and
		// signature hash for the cookies.
		HashMap sesion = N38APISesion.crearSesion("ana", "n38dominiolocal", "n38n", N38Navegador.PAGINA);
		navegador.cookie("localhost", "n38UidSesion", (String) sesion.get("n38uidsesion"));
		navegador.cookie("localhost", "n38DominioUid", "n38dominiolocal");
		// A forged n38Firma must still send the browser to the core.
		navegador.cookie("localhost", "n38Firma", "falsificada");
		assertEquals(N38Navegador.NUCLEO, navegador.enviar(N38Navegador.PAGINA + "?x=1", null).accion());

		navegador.cookie("localhost", "n38Firma", (String) sesion.get("n38valorhash"));
		respuesta = navegador.enviar(N38Navegador.PAGINA, null);
		// With the correct signature, the first response reposts the x=1 saved earlier, and the
		// page is then served both with and without those fields.
		assertEquals(N38Navegador.PAGINA, respuesta.accion());
		assertEquals(Collections.singletonMap("x", "1"), respuesta.campos());
		assertTrue(navegador.enviar(N38Navegador.PAGINA, respuesta.campos()).cuerpo.indexOf("Página protegida") != -1);
		assertTrue(navegador.enviar(N38Navegador.PAGINA, null).cuerpo.indexOf("Página protegida") != -1);
	}

	@Test
	public void ipSinDominioVaALaPaginaDeError() throws Exception {
		N38Navegador navegador = new N38Navegador("127.0.0.2");
		N38Navegador.Respuesta respuesta = navegador.enviar(N38Navegador.PAGINA, null);
		assertEquals(302, respuesta.estado);
		assertEquals("http://localhost:8080/N38ErrorRedirecciones.jsp?n38idError=03", respuesta.cabecera("Location"));
		respuesta = navegador.enviar(respuesta.cabecera("Location"), null);
		assertEquals(200, respuesta.estado);
		assertTrue(respuesta.cuerpo.indexOf("Código de error: 03") != -1);
	}
}
