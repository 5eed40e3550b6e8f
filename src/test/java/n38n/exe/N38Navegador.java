/*
 * Test helper that starts src/main/webapp on an embedded Jetty at port 8080, once per JVM, and
 * acts as a minimal browser. enviar writes a raw HTTP/1.0 request over a socket and adds the
 * cookies stored for the host. It also stores any cookies found in Set-Cookie headers. navegar
 * calls enviar in a loop, following 302s, autosubmit forms and the login form, and records each
 * URL it requests in recorrido. Respuesta reads the status, headers, form action and hidden fields
 * with regular expressions.
 */
package n38n.exe;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Para las pruebas: arranca src/main/webapp (su web.xml) en Jetty en localhost:8080, como mvn jetty:run,
 * y hace de navegador: cookies por host, formularios autosubmit y redirecciones.
 */
public class N38Navegador {

	public static final String PAGINA = "http://localhost:8080/protegida.html";
	public static final String NUCLEO = "http://localhost:8080/N38NodoEstrellaServlet";
	public static final String NODO = "http://localhost:8080/N38NodoCDServlet";
	public static final String SGSD = "http://localhost:8080/N38SGSDServlet";
	public static final String LOGIN = "http://localhost:8080/N38AppLogin";

	/**
	 * This field is shared by every instance, and arrancar starts the server only on the first
	 * call. Nothing in this class stops it.
	 */
	private static Server servidor = null;

	/** Cookies por dominio: dominio -> (nombre -> valor) */
	private Map cookies = new HashMap();
	/**
	 * Local address the socket binds to, so a test can appear as a different client IP. Null lets
	 * the system choose.
	 */
	private String direccionLocal = null;
	/** Peticiones hechas por navegar() */
	public List recorrido = new ArrayList();

	public N38Navegador(String direccionLocal) throws Exception {
		arrancar();
		this.direccionLocal = direccionLocal;
	}

	public N38Navegador() throws Exception {
		this(null);
	}

	/**
	 * Synchronizing together with the null check keeps concurrent constructors from starting two
	 * servers on the same port.
	 */
	private static synchronized void arrancar() throws Exception {
		if (servidor != null)
			return;
		servidor = new Server(8080);
		WebAppContext contexto = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the webapp use the classes from the test classpath.
		contexto.setParentLoaderPriority(true);
		// The instance manager and the Jasper initializer let the webapp compile and serve its JSP
		// pages, such as the error page.
		contexto.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		contexto.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		contexto.addBean(new ServletContainerInitializersStarter(contexto), true);
		servidor.setHandler(contexto);
		servidor.start();
	}

	public static class Respuesta {
		public int estado;
		public String cabeceras;
		public String cuerpo;

		public String cabecera(String nombre) {
			// The name is placed into the pattern unescaped, and the first matching header line
			// wins. The method returns null when there is none.
			Matcher m = Pattern.compile("^" + nombre + ": (.*)$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(cabeceras);
			return m.find() ? m.group(1).trim() : null;
		}

		/** Dominio de la cookie fijada con ese nombre ("" sin Domain), null si no se fija */
		public String dominioCookie(String nombre) {
			// Domain is recognised only as the last attribute on the line. For example, "a=1;
			// Path=/; Domain=.x" gives ".x", but "a=1; Domain=.x; Path=/" matches with an empty
			// group and gives "".
			Matcher m = Pattern.compile("^Set-Cookie: " + nombre + "=[^\\r\\n]*?(?:Domain=([^;\\r\\n]*))?$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(cabeceras);
			return m.find() ? String.valueOf(m.group(1) == null ? "" : m.group(1)) : null;
		}

		public boolean esAutosubmit() {
			return cuerpo.indexOf("document.forms[0].submit()") != -1;
		}

		public String accion() {
			// Only the first form's action is read, with its HTML entities undone.
			Matcher m = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(cuerpo);
			return m.find() ? html(m.group(1)) : null;
		}

		public Map campos() {
			Map campos = new LinkedHashMap();
			// Matches the exact hidden-input markup written by the form generator, and
			// LinkedHashMap keeps the fields in page order.
			Matcher m = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"/>").matcher(cuerpo);
			while (m.find())
				campos.put(html(m.group(1)), html(m.group(2)));
			return campos;
		}
	}

	public void cookie(String dominio, String nombre, String valor) {
		Map deDominio = (Map) cookies.get(dominio);
		if (deDominio == null)
			cookies.put(dominio, deDominio = new LinkedHashMap());
		deDominio.put(nombre, valor);
	}

	/** GET (parametros null) o POST de los parámetros */
	public Respuesta enviar(String url, Map parametros) throws Exception {
		URL u = new URL(url);
		StringBuffer cuerpo = new StringBuffer();
		// A body is built only for POST: keys and values are URL-encoded as UTF-8 and joined with
		// &. Keys and values must be non-null strings.
		for (Iterator it = parametros == null ? new ArrayList().iterator() : parametros.entrySet().iterator(); it.hasNext();) {
			Map.Entry parametro = (Map.Entry) it.next();
			cuerpo.append(cuerpo.length() > 0 ? "&" : "").append(URLEncoder.encode((String) parametro.getKey(), "UTF-8"))
					.append("=").append(URLEncoder.encode((String) parametro.getValue(), "UTF-8"));
		}
		// HTTP/1.0 without keep-alive makes the server close the connection after responding,
		// which is what lets the read loop below reach end of stream.
		StringBuffer peticion = new StringBuffer(parametros == null ? "GET " : "POST ").append(u.getFile())
				.append(" HTTP/1.0\r\nHost: ").append(u.getHost()).append(":").append(u.getPort()).append("\r\n");
		StringBuffer cabeceraCookies = new StringBuffer();
		for (Iterator it = cookies.entrySet().iterator(); it.hasNext();) {
			Map.Entry deDominio = (Map.Entry) it.next();
			// A cookie is sent to a host equal to its stored domain or to a subdomain of it. For
			// example, domain example.org matches a.example.org but not badexample.org.
			if (u.getHost().equals(deDominio.getKey()) || u.getHost().endsWith("." + deDominio.getKey()))
				for (Iterator c = ((Map) deDominio.getValue()).entrySet().iterator(); c.hasNext();) {
					Map.Entry cookie = (Map.Entry) c.next();
					cabeceraCookies.append(cabeceraCookies.length() > 0 ? "; " : "").append(cookie.getKey()).append("=").append(cookie.getValue());
				}
		}
		if (cabeceraCookies.length() > 0)
			peticion.append("Cookie: ").append(cabeceraCookies).append("\r\n");
		if (parametros != null)
			peticion.append("Content-Type: application/x-www-form-urlencoded\r\nContent-Length: ").append(cuerpo.toString().getBytes("UTF-8").length).append("\r\n");
		peticion.append("\r\n").append(cuerpo);

		Socket socket = new Socket();
		try {
			if (direccionLocal != null)
				socket.bind(new InetSocketAddress(direccionLocal, 0));
			socket.connect(new InetSocketAddress("127.0.0.1", u.getPort()));
			OutputStream salida = socket.getOutputStream();
			salida.write(peticion.toString().getBytes("UTF-8"));
			salida.flush();
			InputStream entrada = socket.getInputStream();
			ByteArrayOutputStream leido = new ByteArrayOutputStream();
			byte[] bloque = new byte[8192];
			for (int n; (n = entrada.read(bloque)) != -1;)
				leido.write(bloque, 0, n);
			String texto = leido.toString("UTF-8");
			Respuesta respuesta = new Respuesta();
			// The headers end at the first blank line. The status is the second space-separated
			// token of the status line, so "HTTP/1.1 302 Found" gives 302.
			int fin = texto.indexOf("\r\n\r\n");
			respuesta.cabeceras = texto.substring(0, fin);
			respuesta.cuerpo = texto.substring(fin + 4);
			respuesta.estado = Integer.parseInt(respuesta.cabeceras.split(" ")[1]);
			// Each Set-Cookie is stored under its Domain attribute, or under the request host when
			// it has none. A later cookie with the same name and domain replaces the earlier one,
			// and Path and expiry are ignored.
			Matcher m = Pattern.compile("^Set-Cookie: ([^=]*)=([^;\\r\\n]*)(?:[^\\r\\n]*?Domain=([^;\\r\\n]*))?", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(respuesta.cabeceras);
			while (m.find())
				cookie(m.group(3) == null ? u.getHost() : m.group(3), m.group(1), m.group(2));
			return respuesta;
		} finally {
			socket.close();
		}
	}

	/**
	 * Sigue redirecciones y formularios autosubmit; en el login da el usuario. Devuelve la primera respuesta
	 * que no es ninguna de ellas.
	 */
	public Respuesta navegar(String url, String usuario) throws Exception {
		Map parametros = null;
		// The loop is bounded at twenty hops, after which it throws with the recorded route.
		for (int paso = 0; paso < 20; paso++) {
			recorrido.add(url);
			Respuesta respuesta = enviar(url, parametros);
			if (respuesta.estado == 302) {
				// The Location header is resolved against the current URL, and the next request is
				// a GET.
				url = new URL(new URL(url), respuesta.cabecera("Location")).toString();
				parametros = null;
			} else if (respuesta.esAutosubmit()) {
				// The form's action and hidden fields become the next POST.
				url = respuesta.accion();
				parametros = respuesta.campos();
			} else if (respuesta.cuerpo.indexOf("name=\"n38usuario\"") != -1) {
				// A page with an n38usuario field is treated as the login form. Its hidden fields
				// plus the user are posted to N38AppLogin, resolved against the current URL.
				url = new URL(new URL(url), "N38AppLogin").toString();
				parametros = respuesta.campos();
				parametros.put("n38usuario", usuario);
			} else
				return respuesta;
		}
		throw new IllegalStateException("Demasiados saltos: " + recorrido);
	}

	private static String html(String texto) {
		// &amp; is undone last, so &amp;lt; becomes &lt; and not <.
		return texto.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}
