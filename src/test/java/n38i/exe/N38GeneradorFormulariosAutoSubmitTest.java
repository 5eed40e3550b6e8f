/*
 * Checks the exact HTML that the autosubmit form generator produces.
 */
package n38i.exe;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class N38GeneradorFormulariosAutoSubmitTest {

	@Test
	public void escapaLosValoresYOmiteLosNulos() throws Exception {
		HashMap parametros = new HashMap();
		// The value contains an ampersand, quotes and angle brackets, and each one is expected as
		// its HTML entity in the hidden field.
		parametros.put("n38urlfinal", "http://localhost:8080/p?a=1&b=\"<2>\"");
		// A null value must produce no hidden input at all.
		parametros.put("existeSesionGlobal", null);
		// The action URL is escaped as well, so its & becomes &amp;.
		assertEquals("<html><body onload=\"document.forms[0].submit()\">\n"
				+ "<form method=\"post\" action=\"http://localhost:8080/x?a=1&amp;b=2\">\n"
				+ "<input type=\"hidden\" name=\"n38urlfinal\" value=\"http://localhost:8080/p?a=1&amp;b=&quot;&lt;2&gt;&quot;\"/>\n"
				+ "<noscript><input type=\"submit\" value=\"Continuar\"/></noscript>\n</form></body></html>\n",
				N38GeneradorFormulariosAutoSubmit.generarFormularioAutosubmitEstrella(parametros, "http://localhost:8080/x?a=1&b=2"));
	}
}
