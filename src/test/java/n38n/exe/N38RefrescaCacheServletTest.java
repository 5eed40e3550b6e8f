/*
 * Calls the refresh servlet to reload domain settings into the N38GestorDominios singleton, then
 * checks lookups by domain uid and by IP. It points the static N38Constantes.n38FicheroDominios at
 * a test file. The finally block restores that field and refreshes again so later tests see the
 * usual domains.
 */
package n38n.exe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import n38i.exe.N38Constantes;
import n38i.exe.N38GestorDominios;
import n38i.exe.N38ParameterException;

import org.junit.Test;

public class N38RefrescaCacheServletTest {

	private static final String REFRESCO = "http://localhost:8080/N38RefrescaCacheServlet";

	@Test
	public void vuelveALeerLosDominiosYLosBuscaPorUidOPorIp() throws Exception {
		assertEquals("Dominio cargado: [n38dominiolocal] IPs: [127.0.0.1, 0:0:0:0:0:0:0:1]\n",
				new N38Navegador().enviar(REFRESCO, null).cuerpo);
		// With no uid, the bracketed IPv6 loopback resolves to n38dominiolocal, whose IP list
		// holds it without brackets.
		assertArrayEquals(new String[] {"n38dominiolocal"},
				N38GestorDominios.getInstancia().getParametroDominio(null, "[0:0:0:0:0:0:0:1]", "n38dominiouid"));
		String fichero = N38Constantes.n38FicheroDominios;
		N38Constantes.n38FicheroDominios = "config/n38n/n38dominios-prueba.xml";
		try {
			assertEquals("Dominio cargado: [n38dominioprueba1] IPs: [127.0.0.1]\nDominio cargado: [n38dominioprueba2] IPs: []\n",
					new N38Navegador().enviar(REFRESCO, null).cuerpo);
			N38GestorDominios dominios = N38GestorDominios.getInstancia();
			assertArrayEquals(new String[] {"n38dominioprueba2"}, dominios.getParametroDominio("n38dominioprueba2", "127.0.0.1", "n38dominiouid"));
			assertArrayEquals(new String[] {"n38dominioprueba1"}, dominios.getParametroDominio("otro", "127.0.0.1", "n38dominiouid"));
			try {
				// When neither the uid nor the IP is known, N38ParameterException is expected.
				dominios.getN38Dominio("otro", "127.0.0.9");
				throw new AssertionError("sin dominio");
			} catch (N38ParameterException e) {
			}
		} finally {
			N38Constantes.n38FicheroDominios = fichero;
			N38GestorDominios.getInstancia().refrescaCache();
		}
	}
}
