/*
 * Decides what to do with an incoming request for a shared domain and a global session, then does
 * it. `lanzarProcesoGeneracionCDominio` picks one of four strategies through `obtenerEstrategia`,
 * which reads request parameters and the `n38UidSesionGlobal` cookie. Each strategy receives this
 * object and calls back into its public methods to build the shared-domain cookies, update them,
 * or read the redirect URLs. Request parameters and the two domain cookies are merged in
 * `obtenerDatosRecibidosRequest`, and most helpers read through it. The system uid is kept in the
 * HTTP session under `N38UIDXLNETS`, so the first value stored there is reused for later calls in
 * that session.
 */
package n38n.exe.cdc;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import n38a.exe.N38APISesion;

import n38i.exe.N38Error;
import n38i.exe.N38Excepcion;
import n38i.exe.N38InformacionRedirecciones;
import n38i.exe.N38LogManager;
import n38i.exe.N38ManejadorDOM;
import n38i.exe.N38ParameterException;
import n38i.exe.constantesdist.N38NombresCookiesDominio;
import n38i.exe.constantesdist.N38NombresEtiquetasN38XML;
import n38i.exe.constantesdist.N38NombresInformacionRedireccionesHashMap;
import n38i.exe.constantesdist.N38NombresParametrosRelacionConfianzaLDAP;
import n38i.exe.constantesdist.N38NombresParametrosSesionLDAP;
import n38i.exe.constantesdist.N38NombresServletsGeneracionCookies;

import n38n.exe.N38GestorConstantesCS;

import org.w3c.dom.Document;

/**
 * Servidor de Generación de Sesión de Dominio para resolver el problema de los dominios compartidos,
 * y sesión Global
 */
public class N38SGSD implements N38NombresCookiesDominio, N38NombresParametrosSesionLDAP, N38NombresParametrosRelacionConfianzaLDAP,N38NombresInformacionRedireccionesHashMap,N38NombresServletsGeneracionCookies,N38NombresEtiquetasN38XML {

	/**
	 * Session attribute key holding this system's uid; `getUidSistemaXLNetS` and
	 * `obtenerDatosSesionGlobal` both read or write it.
	 */
	private static final String N38UIDXLNETS = "N38UIDXLENTS_LOCAL"; 
	private N38LogManager log = null;
	private N38GestorConstantesCS n38GestorConstantesCS = null;
	
	public N38SGSD() {
		super();
		n38GestorConstantesCS = N38GestorConstantesCS.getInstancia();
		log = N38LogManager.getInstancia();
		N38LogManager.addLog(this.getClass().getName());
		N38LogManager.getCat(this.getClass().getName(), 0, "\n\r\n\r-->>N38SGSD");
	}

	/**
	 * Codes 0 to 3 from `obtenerEstrategia` map to login redirect, cookie generation, cookie
	 * update, and cookie plus session update. An `N38Excepcion` from any strategy falls back to
	 * the login redirect. Any other exception redirects to the error page with id 04.
	 */
	public void lanzarProcesoGeneracionCDominio(HttpServletRequest request, HttpServletResponse response) throws N38Excepcion,IOException {
		N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD ***lanzarProcesoGeneracionCDominio");
		try{
					int tipo_estrategia = obtenerEstrategia(request);
					switch (tipo_estrategia) {
					case 0:
						N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD va a ejecutar Redireccion a Aplicacion de Login"); 
						new N38SGSDEstrategiaRedireccionAppLogin().ejecutarEstrategia(this,request, response);N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD Estrategia Redireccion a Aplicacion de Login Ejecutada");
						break;
					case 1:
						N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD va a ejecutar Generación de Cookies de Dominio");
						new N38SGSDEstrategiaGeneracionCokiesDominio().ejecutarEstrategia(this,request, response);N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD Estrategia Generación de Cookies de Dominio Ejecutada");
						break;
					case 2:
						N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD va a ejecutar Actualizacion de Cookies de Dominio");
						new N38SGSDEstrategiaActualizacionCokiesDominio().ejecutarEstrategia(this,request, response);N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD Estrategia Actualizacion de Cookies de Dominio Ejecutada");
						break;
					case 3:
						N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD va a ejecutar Actualizacion de Cookies de Dominio+Sesion");
						new N38SGSDEstrategiaActualizacionCokiesDominioSesion().ejecutarEstrategia(this,request, response);N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD Estrategia Actualizacion de Cookies de Dominio+Sesion Ejecutada");
						break;
					default:;
						System.out.println("Es un Caso Nuevoooorrrrr");
						break;
				}
		}catch (N38Excepcion e) {
			N38LogManager.getCat(this.getClass().getName(), 0, "N38EXCEPCION EN - lanzarProcesoGeneracionCDominio -> "+e.getCodigo()+" -> "+e.toString());
			new N38SGSDEstrategiaRedireccionAppLogin().ejecutarEstrategia(this,request, response);
		}catch (Exception e) {
			System.out.println("EXCEPCION EN - lanzarProcesoGeneracionCDominio - N38SGSD (ERROR DE CONFIGURACION DE DOMINIOS)- > "+e.getMessage());
			N38LogManager.getCat(this.getClass().getName(), 0, "EXCEPCION EN - lanzarProcesoGeneracionCDominio - N38SGSD (ERROR DE CONFIGURACION DE DOMINIOS)- > "+e.getMessage());
			e.printStackTrace();
			response.sendRedirect("N38ErrorRedirecciones.jsp?n38idError=04");
		}
	}


	// -- ----------------------------------------------------------------------------- -- //
	// -- ----------------------------------------------------------------------------- -- //
	//													OPERACIONES													//
	// -- ----------------------------------------------------------------------------- -- //
	// -- ----------------------------------------------------------------------------- -- //


	public HashMap obtenerDatosRecibidosRequest(HttpServletRequest request)
	{
		// Cookie values go in first and request parameters are added after them, so a parameter
		// overwrites a cookie entry only when the key matches exactly, case included;
		// `n38uidsesionglobal` and `n38UidSesionGlobal` stay as two separate entries.
		HashMap parametros = new HashMap();
		
		HashMap parametros_peticion = new HashMap();

		Enumeration e = request.getParameterNames();
		String parametro= null;
		while (e.hasMoreElements())
		{
			parametro = (String)e.nextElement();
			// Only the first value of a repeated parameter is kept, because `getParameter` returns
			// one value.
			parametros_peticion.put(parametro,request.getParameter(parametro));
			N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD Parametro Recibido ->"+parametro+"["+request.getParameter(parametro)+"]");
		}

		HashMap cDom = obtenerHashMapCDominioComun(request);
		parametros.putAll(cDom);
		parametros.putAll(parametros_peticion);

		return parametros;
	}


	/**
	 * The request host is checked against the requested domain before anything is written. Both
	 * cookies are then scoped to that domain, and `getCookie` throws `N38ParameterException` if
	 * the domain, the global uid or the system uid is empty.
	 */
	public void generarCookiesDominioComun(HttpServletRequest request, HttpServletResponse response) throws Exception {
		validarParametrosGeneracionCookies(request);
		HashMap parametros = obtenerDatosRecibidosRequest(request);
		
		String dominio =(String) parametros.get("n38dominiocomuncookie");
		String uidSesionGlobal = obtenerUidSesionGlobal(request);
		String uidSistemaXLNetS = getUidSistemaXLNetS(request);

			response.addCookie(getCookie("n38UidSesionGlobal",uidSesionGlobal,dominio));
			response.addCookie(getCookie("n38UidSistemasXLNetS",uidSistemaXLNetS,dominio));

	}

	/**
	 * Starts from the existing `n38UidSistemasXLNetS` cookie value, or from this system's uid when
	 * the request has no such cookie. It rewrites the list so this system's uid comes last, then
	 * sends the list back as the same cookie.
	 */
	public void actualizarCookiesDominioComun(HttpServletRequest request, HttpServletResponse response) throws N38ParameterException{
		N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD.actualizarCookiesDominioComun ()");
		HashMap parametros_request = obtenerDatosRecibidosRequest(request);
		N38LogManager.getCat(this.getClass().getName(), 0, "Parametros + Cookies Dominio Comun");
		N38LogManager.getCat(this.getClass().getName(), 0,parametros_request.toString());
		
		String dominio = (String) parametros_request.get("n38dominiocomuncookie");
		Cookie cookieUids = getCookieUidXLNetS(request);
		String uidsSistemasXLNetS = (cookieUids == null) ? getUidSistemaXLNetS(request) : cookieUids.getValue();
		String uidSistemas = actualizarListaUidsSistemas(uidsSistemasXLNetS,request);
			response.addCookie(getCookie("n38UidSistemasXLNetS",uidSistemas,dominio));
	}

	/**
	 * Accepts the request only when the `n38dominiocomuncookie` parameter is present and the
	 * request host ends with it, for example host `app.example.org` with domain `.example.org`. A
	 * malformed request URL and a mismatched domain both end in the same generic exception.
	 */
	private void validarParametrosGeneracionCookies(HttpServletRequest request) throws Exception {
		URL urlRequest = null;
		String cadenaURL = request.getRequestURL().toString();
		String dominio = request.getParameter("n38dominiocomuncookie");

		try {
			urlRequest = new URL(cadenaURL);
		} catch (MalformedURLException e) {
			throw new Exception("PARAMETROS INCORRECTOS");
		}
		if(dominio == null || !urlRequest.getHost().endsWith(dominio)){
			N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD PARAMETROS INCORRECTOS");
			throw new Exception("PARAMETROS INCORRECTOS");
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------//
	//									INFORMACION REDIRECCIONES
	// ----------------------------------------------------------------------------------------------------------------------------//

	public String getUrlNucleoRedirecciones(HttpServletRequest request) {
		// Read from the merged map, so a cookie cannot supply this value under this key; only the
		// request parameter can.
		return (String) obtenerDatosRecibidosRequest(request).get("n38urldispatcher");
	}

	public String getUrlFinal(HttpServletRequest request) {
		return (String) obtenerDatosRecibidosRequest(request).get("n38urlfinal");
	}

	/**
	 * A null answer from the session API becomes error E115. An answer that contains `elementos`
	 * elements is turned into redirect data. Any other answer is raised with the error code taken
	 * from its DOM, which may be null.
	 */
	public HashMap validaSesionGlobal(HttpServletRequest request) throws Exception{

		Document respuestaAPISesion = new N38APISesion().n38APISesionValidaGlobal(request);

		if (respuestaAPISesion != null && respuestaAPISesion.getElementsByTagName("elementos").getLength()>0){
			return obtenerDatosSesionGlobal(request,respuestaAPISesion);
		}else if (respuestaAPISesion == null ){
			throw new N38Excepcion("E115");
			}
			 else{
			throw new N38Excepcion(getCodigoError(respuestaAPISesion));
		}
		
	}

	
	
	/**
	 * The order of the checks matters. An explicit `existeSesionGlobal=true` parameter or a
	 * missing global uid sends the request to login (0). A global uid known only from the
	 * parameter, with no cookie, means the cookies must be generated (1). With the cookie present,
	 * a request coming from a node servlet updates cookies (2), and anything else updates cookies
	 * and the session (3). For example, `n38uidsesionglobal=abc` with no cookies gives 1.
	 */
	private int obtenerEstrategia(HttpServletRequest request) throws N38ParameterException {
		boolean existeSesionGlobal = existeSesionGlobalValida(request);
		
		if ("true".equals(request.getParameter("existeSesionGlobal"))){
			return 0;
		}
		
		if (!existeSesionGlobal) 
			return 0;
		
		boolean generacioCookie = isGeneracionCookiesDominioComun(request);
		N38LogManager.getCat(this.getClass().getName(), 0, "Comprueba si se trata de Generacion de Cookies de Dominio");
		if (generacioCookie){
			return 1;
		}
		N38LogManager.getCat(this.getClass().getName(), 0, "Comprueba si se trata de Actualizacion de Cookies de Dominio");
		if (!generacioCookie && isOrigenNodo(request)){
			return 2;
		}
		N38LogManager.getCat(this.getClass().getName(), 0, "Comprueba si se trata de Actualizacion de Cookies de Dominio+Sesion");
		if (!generacioCookie){
			return 3;
		}
		return -1;
	}
	
	private boolean isOrigenNodo (HttpServletRequest request){
		String url = request.getParameter("urlorigen");
		// The request counts as coming from a node when `urlorigen` contains either node servlet
		// name anywhere in it.
		boolean origenNodo = url != null && (url.indexOf("N38NodoCDServlet")!=-1 ||url.indexOf("N38NodoEstrellaServlet")!=-1);
		N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD.isOrigenNodo(HttpServletRequest request) -> "+origenNodo+" -- urlorigen -> "+url);
		return origenNodo;
	}
	
	/**
	 * Moves this system's uid to the end of the `#`-separated list, or adds it there if it is
	 * missing. Traces with current uid `B`: `A#B#C` becomes `A#C#B`; `A#C#B` stays the same; `B`
	 * stays `B`. With current uid `D`, `A#B#C` becomes `A#B#C#D`.
	 */
	private String actualizarListaUidsSistemas(String uidsSistemasXLNetS,HttpServletRequest request){
		N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD.actualizarListaUidsSistemas (String uidsSistemasXLNetS,HttpServletRequest request)");
		// The `true` argument makes the tokenizer return each `#` as its own token, which is why a
		// match also consumes the separator that follows it.
		StringTokenizer st=new StringTokenizer(uidsSistemasXLNetS,"#",true);
		StringBuffer retorno=new StringBuffer("");
		String token="";
		int numeroTokens=st.countTokens();
		int corte=0;
		while(st.hasMoreTokens()){
			// Reset for every token, so after the loop `corte` only tells whether the last token
			// was the current uid. That decides whether a `#` is needed before the uid is
			// appended.
			corte=0;
			token=st.nextToken();
			N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD-->>actualizarListaUidsSistemas uid:"+token);
			if(!getUidSistemaXLNetS(request).equals(token)){
				retorno.append(token);
			}else{
				corte=1;
				if(st.hasMoreTokens()) st.nextToken(); // se salta también su separador
			}
		}
		// A list made only of the current uid is left as it was, with no separator added.
		if(corte!=0 && numeroTokens==1){
			retorno.append(getUidSistemaXLNetS(request));
		}else{
			retorno.append((corte==0)? "#"+getUidSistemaXLNetS(request):getUidSistemaXLNetS(request));
		}
		N38LogManager.getCat(this.getClass().getName(), 0, "uid actualizado -> "+retorno.toString());
		return retorno.toString();
	}

	/**
	 * Returns the first cookie with this name; later duplicates are ignored.
	 */
	private Cookie getCookieUidXLNetS(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		Cookie c = null;
		for(int i = 0; i < cookies.length; i++){
			c = cookies[i];
			if ("n38UidSistemasXLNetS".equals(c.getName())) return c;
		}
		return null;
	}
	
	private boolean existeSesionGlobalValida (HttpServletRequest request){
		String uidSesionGlobal = obtenerUidSesionGlobal(request);
		N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD -> uidSesionGlobal -> "+uidSesionGlobal);
		return (uidSesionGlobal != null && !"".equals(uidSesionGlobal));
	}
	
	/**
	 * The request parameter wins when it is non-empty; otherwise the value comes from the
	 * `n38UidSesionGlobal` cookie, if there is one.
	 */
	private String obtenerUidSesionGlobal(HttpServletRequest request){
		String uidSesionGlobal = request.getParameter("n38uidsesionglobal");
		if (uidSesionGlobal != null && !"".equals(uidSesionGlobal))
			return uidSesionGlobal;
		else{
			return (String) obtenerHashMapCDominioComun(request).get("n38UidSesionGlobal");
		}
	}
	
	/**
	 * Builds the redirect map from the API answer and the `n38urlfinal` parameter. It also stores
	 * the system uid found in the answer in the session, so later calls to `getUidSistemaXLNetS`
	 * return it instead of the request value.
	 */
	private HashMap obtenerDatosSesionGlobal(HttpServletRequest request,Document respuestaAPISesion) throws Exception {
		N38InformacionRedirecciones irtemp = new N38InformacionRedirecciones(respuestaAPISesion,request.getParameter("n38urlfinal"));
        // `getSession(true)` creates a session when none exists yet.
        HttpSession session = request.getSession(true);

        HashMap sesionGlobal = irtemp.obtenerHashMap2Redirect();
        session.setAttribute(N38UIDXLNETS, irtemp.getN38UidSistemaXlNetS(respuestaAPISesion));
        getUidSistemaXLNetS(request);
        
        return sesionGlobal;
	}
	
	/**
	 * Collects only the two shared-domain cookies; if a name appears more than once, the last one
	 * wins. The result is an empty map when the request has no cookies.
	 */
	private HashMap obtenerHashMapCDominioComun(HttpServletRequest request){
		Cookie[] cookies = request.getCookies();
		Cookie c = null;
		HashMap parametros_request = new HashMap();
		
		try{
			if (cookies == null) return parametros_request;			
				for(int i = 0; i < cookies.length; i++){
					c = cookies[i];
					if ("n38UidSesionGlobal".equals(c.getName())) parametros_request.put("n38UidSesionGlobal",c.getValue());
					if ("n38UidSistemasXLNetS".equals(c.getName())) parametros_request.put("n38UidSistemasXLNetS",c.getValue());
				}
		}catch(ArrayIndexOutOfBoundsException e){
		}

		return parametros_request;
	}
	
	/**
	 * True when no non-empty `n38UidSesionGlobal` cookie arrived, which means the shared-domain
	 * cookies still need to be created.
	 */
	private boolean isGeneracionCookiesDominioComun(HttpServletRequest request) {
		
	String uidglobal=(String)obtenerHashMapCDominioComun(request).get("n38UidSesionGlobal");
		boolean igc= uidglobal == null || "".equals(uidglobal);
		N38LogManager.getCat(this.getClass().getName(), 0, "N38SGSD.isGeneracionCookiesDominioComun -> "+igc);
		return igc;
	}
	
	/**
	 * A non-empty uid already in the session takes priority. Otherwise the value of the
	 * `n38uidsistemaxlnets` request parameter is stored in the session and returned, even when it
	 * is null.
	 */
	private String getUidSistemaXLNetS(HttpServletRequest request) {
		HashMap parametros = obtenerDatosRecibidosRequest(request);
		HttpSession session = request.getSession(true);
		String uidcookie = (String) parametros.get("n38uidsistemaxlnets");
		String uidLocal =(String) session.getAttribute(N38UIDXLNETS);
		if(uidLocal!= null && !"".equals(uidLocal)){
			return uidLocal;
		}
		String uid = uidcookie;
		session.setAttribute(N38UIDXLNETS, uid);

		return uid; 
	}

	/**
	 * `setMaxAge(-1)` makes these browser-session cookies, which are not kept after the browser
	 * closes. Path `/` and the given domain share them across every application under that domain.
	 */
	private Cookie getCookie(String nombre, String valor, String dominio) throws N38ParameterException {

		if(isVacio(nombre) || isVacio(valor) || isVacio(dominio)) throw new N38ParameterException();

		Cookie c = null;
		c = new Cookie(nombre, valor);
		c.setMaxAge(-1);
		c.setPath("/");
		c.setDomain(dominio);

		return c;
	}

	private boolean isVacio(String s) {

		return s == null || "".equals(s) ;
	}

	/**
	 * Returns null when the DOM contains no error element.
	 */
	private String getCodigoError(Object obj)
	{
		N38Error error = new N38ManejadorDOM().n38getError((Document)obj);
		if (error != null) return error.n38getCodigo();
		return null;
	}
	
	public static void main(String[] args) {
	}
}
