/*
 * Posts to the core servlet at NUCLEO three times, reusing one map so each step adds to the last:
 * no session, then a session uid, then the global-session flag.
 */
package n38n.exe;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class N38NodoEstrellaServletTest {

	@Test
	public void sinSesionConSesionYConSesionGlobal() throws Exception {
		Map parametros = new HashMap();
		parametros.put("ip", "127.0.0.1");
		parametros.put("n38urlfinal", N38Navegador.PAGINA);
		N38Navegador.Respuesta respuesta = new N38Navegador().enviar(N38Navegador.NUCLEO, parametros);
		// Without a session, the fields sent on to the SGSD are exactly the input plus
		// n38loginasociado.
		Map esperados = new HashMap(parametros);
		esperados.put("n38loginasociado", N38Navegador.LOGIN);
		assertEquals(N38Navegador.SGSD, respuesta.accion());
		assertEquals(esperados, respuesta.campos());

		parametros.put("n38uidsesion", "uid1");
		respuesta = new N38Navegador().enviar(N38Navegador.NUCLEO, parametros);
		assertEquals(N38Navegador.SGSD, respuesta.accion());
		assertEquals(N38Navegador.NUCLEO, respuesta.campos().get("urlorigen"));
		assertEquals("uid1", respuesta.campos().get("n38uidsesion"));

		// The flag takes over even with a uid present and gives a 302 to the final URL.
		parametros.put("existeSesionGlobal", "true");
		respuesta = new N38Navegador().enviar(N38Navegador.NUCLEO, parametros);
		assertEquals(302, respuesta.estado);
		assertEquals(N38Navegador.PAGINA + "?existeSesionGlobal=true", respuesta.cabecera("Location"));
	}
}
