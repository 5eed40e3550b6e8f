package n38n.exe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * El inicio de sesión completo, como lo hace un navegador, en los dos dominios web.
 */
public class N38InicioSesionTest {

	@Test
	public void inicioDeSesionEnLosDosDominiosWeb() throws Exception {
		List dominiosWeb = Arrays.asList(new String[] {"localhost", "127.0.0.1"});
		for (int i = 0; i < dominiosWeb.size(); i++) {
			String pagina = "http://" + dominiosWeb.get(i) + ":8080/protegida.html";
			N38Navegador navegador = new N38Navegador();
			N38Navegador.Respuesta respuesta = navegador.navegar(pagina + "?x=1", "ana");
			assertTrue(respuesta.cuerpo.indexOf("Página protegida") != -1);
			List recorrido = navegador.recorrido;
			// The expected start is the page, the star core, the SGSD, the login form and its
			// post, and then the SGSD again.
			assertEquals(Arrays.asList(new String[] {pagina + "?x=1", N38Navegador.NUCLEO, N38Navegador.SGSD,
					N38Navegador.LOGIN, N38Navegador.LOGIN, N38Navegador.SGSD}), recorrido.subList(0, 6));
			// The cookie node of the same web domain must appear somewhere in the route, and the
			// route ends with the SGSD followed by the page twice.
			assertTrue(recorrido.contains("http://" + dominiosWeb.get(i) + ":8080/N38NodoCDServlet"));
			assertEquals(Arrays.asList(new String[] {N38Navegador.SGSD, pagina, pagina}),
					recorrido.subList(recorrido.size() - 3, recorrido.size()));

			navegador.recorrido.clear();
			navegador.navegar(pagina, "ana");
			// A second visit with the cookies already set must reach the page in a single request.
			assertEquals(Collections.singletonList(pagina), navegador.recorrido);
		}
	}
}
