package n38n.exe;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38a.exe.N38APISesion;

import n38i.exe.N38DocumentPrinter;
import n38i.exe.N38GeneradorFormulariosAutoSubmit;
import n38i.exe.N38GestorDominios;
import n38i.exe.N38InformacionRedirecciones;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;
import n38i.exe.constantesdist.N38NombresCookiesSesion;
import n38i.exe.constantesdist.N38NombresEtiquetasN38XML;
import n38i.exe.constantesdist.N38NombresInformacionRedireccionesHashMap;
import n38i.exe.constantesdist.N38NombresParametrosSesionLDAP;
import n38i.exe.constantesdist.N38NombresRequestAttributes;

import org.w3c.dom.Document;

/**
 * Esta clase es la que se encarga de:
 * - Valida la sesiones
 * - Obtiene informacion de redireccion
 * - Establece cookies de sesion
 * - Genera formularios de autosubmit
 */
public class N38GestorCS implements N38NombresEtiquetasN38XML,
		N38NombresInformacionRedireccionesHashMap,N38NombresParametrosSesionLDAP,N38NombresCookiesSesion,N38NombresRequestAttributes {
	
	/** APISesion **/
	private N38APISesion n38APISesion = null;
	
	/** Documento XML de validacion de la sesion **/
	private Document xmlValidacion = null;
	
	/** Se encarga de obtener los dominios */
	private N38GestorDominios n38GestorDominios = null;
	
	/** Obtiene informacion sobre el dominio web, si la sesion es global>local
	 * obtiene url que se necesita para las redirecciones **/
	private N38GestorDominiosWeb n38GestorDominiosWeb = null;
	
	/** Genera la informacion  **/
	private N38GeneradorInfRedirecciones n38GeneradorInfRedirecciones = null;

	/** Cargador N38 **/
	private N38GestorConstantesCS n38GestorConstantesCS = null;

	/** Log  **/
	private N38LogManager log = null;

	public N38GestorCS() {			
			n38GestorConstantesCS = N38GestorConstantesCS.getInstancia();
			n38APISesion = new N38APISesion();
			n38GestorDominios=N38GestorDominios.getInstancia();
			n38GestorDominiosWeb = new N38GestorDominiosWeb();
			n38GeneradorInfRedirecciones = N38GeneradorInfRedirecciones.getInstance();
			log = N38LogManager.getInstancia();
			// The log category named after this class is registered before the first message is
			// written to it.
			N38LogManager.addLog(this.getClass().getName());
			N38LogManager.getCat(this.getClass().getName(), 0,"\n\r\n\r -->> N38GestorCS");
	}
	

	public boolean validarCS (HttpServletRequest request){
		N38LogManager.getCat(this.getClass().getName(), 0,"\n\r\n\r-->>N38GestorCS ***************************validarCS para-> " + request.getRemoteAddr());
		// The result is kept in the xmlValidacion field, because isSesionValida reads it from
		// there rather than taking it as an argument.
		xmlValidacion = n38APISesion.n38APISesionValida(request);
		boolean sesionValida = isSesionValida();
		
		if (sesionValida)
		{
			//Sesion Valida	
			N38LogManager.getCat(this.getClass().getName(), 0,"La sesion es valida");
		}else 
		{
			//Sesion No valida
			N38LogManager.getCat(this.getClass().getName(), 0,"La sesion No es valida.");
			// The full validation document is logged only when the session is not valid.
			N38LogManager.getCat(this.getClass().getName(), 0,N38DocumentPrinter.print (xmlValidacion));
		}
		return sesionValida;
	}
	
	public HashMap obtenerDatosRedireccionConSesion(HttpServletRequest request)
		throws N38ParameterException
	{
			N38LogManager.getCat(this.getClass().getName(), 0,"\n\r\n\r-->>N38GestorCS.obtenerDatosRedireccionConSesion (request)");
			HashMap hashCS=null;
			HashMap hashDatosRedirect = null;
			
			//Obtengo hash para los datos de redireccion AppLocal
			hashDatosRedirect =n38GeneradorInfRedirecciones.
			getN38InformacionRedirecciones(request).obtenerHashMap2Redirect();
			
			//Si ya trae uid de sesion se devuelve tal cual
			String uidSesion = (String)hashDatosRedirect.get("n38uidsesion");
			if (uidSesion!=null && !"".equals(uidSesion.trim())){
				return hashDatosRedirect;
			}
			hashCS = obtenerHashMapCS(request);
			// Cookie values overwrite any entry with the same key already present in the redirect
			// data.
			hashDatosRedirect.putAll(hashCS);
			
			N38LogManager.getCat(this.getClass().getName(), 0,"N38GestorCS.obtenerDatosRedireccionConSesion (request) se devuelve");
			N38LogManager.getCat(this.getClass().getName(), 0,hashDatosRedirect.toString());
			return hashDatosRedirect;
	}

	public HashMap obtenerHashMapCS(HttpServletRequest request)
	{
			Cookie[] listaCookies = request.getCookies();
			HashMap  hashCS = new HashMap();
			int i=0;
			try{				
				// getCookies() gives null when the request carries no cookies; in that case an
				// empty map is returned.
				if(listaCookies != null)
				{	
					//Se recorre hasta salirse del array
					while(true)
					{					
						//N38UidSesion
						if ("n38UidSesion".equals(listaCookies[i].getName()))
						{
							hashCS.put("n38uidsesion",listaCookies[i].getValue());
						}
						//N38DominioUid
						if ("n38DominioUid".equals(listaCookies[i].getName()))
						{
							hashCS.put("n38dominiouid",listaCookies[i].getValue());
						}
						//N38Firma
						if ("n38Firma".equals(listaCookies[i].getName()))
						{
							hashCS.put("n38valorhash",listaCookies[i].getValue());
						}
						i++;
					}
				}
					return hashCS;
			}catch (ArrayIndexOutOfBoundsException ex)
			{
					return hashCS;
			}
	}
	
	
	/**
	 * Obtiene los datos de redireccion del filtro
	 * @param request
	 * @return
	 */
	public N38InformacionRedirecciones obtenerDatosFiltroRedireccion(
					HttpServletRequest request)
					throws N38ParameterException
	{
			N38LogManager.getCat(this.getClass().getName(), 0,
					"N38GestorCS.obtenerDatosFiltroRedireccion (request)");
			
			String ip = request.getRemoteAddr();
			String urlLocal = getUrlLocal(request);
		
			//hash de datos del post
			HashMap hashDatosPOST = new HashMap();
			N38LogManager.getCat(this.getClass().getName(), 0,"\n\r\n\r-->>N38SGCS La ip en obtenerDatosRedireccion es 1-->" + ip);
			hashDatosPOST.put("ip",ip);
			hashDatosPOST.put("N38API",urlLocal);
			
			//Usada para redirigir al AppLogin
			hashDatosPOST.put("existeSesionGlobal",request.getParameter("existeSesionGlobal"));
			
			// This overwrites the same xmlValidacion field that validarCS fills, so the field
			// always holds the last document fetched by this instance.
			xmlValidacion = n38GestorDominios.getN38Dominio(null,ip);
			
			HashMap hashGenerado = generarHashPostDoble(hashDatosPOST,request);
			
			N38LogManager.getCat(this.getClass().getName(), 0,hashGenerado.toString());
			return new N38InformacionRedirecciones(xmlValidacion, hashGenerado);
	}
	
	
	
	/**
	 * @param request
	 * @return
	 * @throws N38ParameterException
	 */
	public N38InformacionRedirecciones obtenerInformacionRedieccionNodo(HttpServletRequest request)
					throws N38ParameterException
	{
			// The generator is fetched again on each call and stored back in the field before use.
			this.n38GeneradorInfRedirecciones = N38GeneradorInfRedirecciones.getInstance();
			return this.n38GeneradorInfRedirecciones.getN38InformacionRedirecciones(request);
	}
	
	

	public N38InformacionRedirecciones obtenerInformacionRedieccionNodoPOST(HttpServletRequest request)
			 throws N38ParameterException
	{
		this.n38GeneradorInfRedirecciones = N38GeneradorInfRedirecciones.getInstance();
		N38InformacionRedirecciones n38IR = this.n38GeneradorInfRedirecciones.getN38InformacionRedireccionesPOST(request);
		
		//Se añade urlOrigen (URL de la N38Beta que detecta que hay un POST)
		n38IR.setUrlOrigen(getUrlLocal(request));
		
		return n38IR;
	}
	
	
	/**
	 * Obtiene la informacion de redirecciones a partir del hashMap con la informacion necesaria
	 * @param hashGenerado
	 * @return
	 * @throws N38ParameterException
	 */
	public N38InformacionRedirecciones obtenerInformacionRedieccionNodoHashMap(HashMap hashGenerado)
				throws N38ParameterException
	{
			this.n38GeneradorInfRedirecciones = N38GeneradorInfRedirecciones.getInstance();
			N38InformacionRedirecciones infRedirecciones = this.n38GeneradorInfRedirecciones.getN38InformacionRedirecciones(hashGenerado);
			// A null result is only printed to the console and then returned, so callers must
			// handle null.
			if (infRedirecciones==null)
					System.out.println("***infRedirecciones es nullllllllll error fatalllllllll");
			
			return infRedirecciones;
	}
	
	/**
	 * Genera informacion de redireccion al Nucleo Estrella
	 * @param infRedirecciones
	 * @param request
	 */
	public void generarInformacionRedireccionNucleo(N38InformacionRedirecciones infRedirecciones,
					HttpServletRequest request)
	{
			String redireccion = infRedirecciones.getUrlNucleoEstrella();
			request.setAttribute("N38InformacionRedirecciones", infRedirecciones);
			request.setAttribute("redireccion", redireccion);
	}
	
	/**
	 * Genera informacion de redirecciocon local
	 * @param infRedirecciones
	 * @param request
	 * @throws Exception
	 */
	public void generarInformacionRedireccionNodoLocal(N38InformacionRedirecciones infRedirecciones,
			   HttpServletRequest request)throws Exception
	{
			String dominioWeb = null;
			//Generacion del dominioWeb a partir de:
			// url del dominio web
			// dominioUid
			// IP
			dominioWeb=this.n38GestorDominiosWeb
						   .getDominioWeb(infRedirecciones.getUrlDominioWeb(),
						   				  infRedirecciones.getN38DominioUid(),
										  infRedirecciones.getIp());
			// The derived web domain is stored back on the redirect info before it is placed on
			// the request.
			infRedirecciones.setDominioWeb(dominioWeb);
			
			//Obtengo la url de redireccion segun el dominioWeb
			String redireccion = this.n38GestorDominiosWeb.getUrlRedireccionDominioWeb(dominioWeb);
			// Every generarInformacionRedireccion method writes the same two request attributes,
			// so the last one called decides which target is used.
			request.setAttribute("N38InformacionRedirecciones", infRedirecciones);
			request.setAttribute("redireccion", redireccion);
	}
	
	/**
	 * Genera informacion de redireccion con global
	 * @param infRedirecciones
	 * @param request
	 * @throws Exception
	 */
	public void generarInformacionRedireccionNodo(N38InformacionRedirecciones infRedirecciones,
			   HttpServletRequest request)throws Exception
	{
			N38LogManager.getCat(this.getClass().getName(), 0,
						"N38GestorCS.generarInformacionRedireccionNodo (N38InformacionRedirecciones infRedirecciones, HttpServletRequest request)");
		
			String dominioWeb = null;
			//Generacion del dominioWeb a partir de:
			// url del dominio web
			// dominioUid
			// IP
			dominioWeb=this.n38GestorDominiosWeb
						   .getDominioWeb(infRedirecciones.getUrlDominioWeb(),
						   				  infRedirecciones.getN38DominioUid(),
										  infRedirecciones.getIp());
			// The global variant passes the domain uid and IP to the redirect lookup; the local
			// variant uses the web domain alone.
			infRedirecciones.setDominioWeb(dominioWeb);

			//Obtengo la url de redireccion segun el dominioWeb
			String redireccion = this.n38GestorDominiosWeb.getUrlRedireccionDominioWeb
						(dominioWeb,
						 infRedirecciones.getN38DominioUid(),
						 infRedirecciones.getIp());

			request.setAttribute("N38InformacionRedirecciones", infRedirecciones);
			request.setAttribute("redireccion", redireccion);
	}
	
	
	/**
	 * Genera informacion de redireccion al AppLogin
	 * @param infRedirecciones
	 * @param request
	 * @throws Exception
	 */
	public void generarInformacionRedireccionAppLogin(N38InformacionRedirecciones infRedirecciones,
			 HttpServletRequest request)throws Exception
	{
			String redireccion = infRedirecciones.getUrlAppLogin();
						   
			request.setAttribute("N38InformacionRedirecciones", infRedirecciones);
			request.setAttribute("redireccion",redireccion);
	}
	
	/**
	 * Genera informacion de redireccion al SGSD
	 * @param infRedirecciones
	 * @param request
	 * @throws Exception
	 */
	public void generarInformacionRedireccionSGSD(N38InformacionRedirecciones infRedirecciones,
	  HttpServletRequest request)throws Exception
	{
			//Genero la informacion para redirigir al SGSD y establezco en el Request
			//la informacion para el Gestorcontinuidadsesion
			String redireccion = infRedirecciones.getUrlSGSD();
			request.setAttribute("N38InformacionRedirecciones", infRedirecciones);
			request.setAttribute("redireccion", redireccion);
	}
	
	/**
	 * Genera informacion de redireccion al la url de redireccion de la peticion inicial
	 * @param infRedirecciones
	 * @param request
	 */
	public void generarInformacionRedireccionFinal(N38InformacionRedirecciones infRedirecciones,
	  HttpServletRequest request)
	{
			String redireccion = infRedirecciones.getUrlSGSD();
			request.setAttribute("N38InformacionRedirecciones", infRedirecciones);
			request.setAttribute("redireccion", redireccion);
	}
	
	/**
	 * Genera el Formulario de AutoSubmit
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void generarFormularioAutosubmit(HttpServletRequest request,HttpServletResponse response)
			throws ServletException, IOException
	{
			N38GeneradorFormulariosAutoSubmit.generarFormularioAutosubmitGestorCS(request,response);
	}
	
	/**
	 * Genera y establece cookies de sesion
	 * Obtiene en primer lugar de donde se deben obtener los datos
	 * Obtiene urlDominioWeb y generar 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void generarCookiesSesion(HttpServletRequest request,HttpServletResponse response)
			throws Exception
	{
			String n38uidsesion = null;
			String n38dominiouid = null;
			String n38valorhash = null;
			String n38dominioweb = null;
			
			HashMap hashCookies = null;
			HashMap hashParametrosRequest = null;
			
			try {
				// This must run before any cookie is built, so a n38dominioweb parameter that does
				// not cover the request host aborts with N38ParameterException.
				validarParametrosGeneracionCookies( request );
				N38LogManager.getCat(this.getClass().getName(), 0,
				 				"N38GestorCS.generarCookiesSesion ()");
				
				hashCookies = obtenerHashMapCS(request);
				N38LogManager.getCat(this.getClass().getName(), 0,
				 				"Obtenido de Cookies: ");
				N38LogManager.getCat(this.getClass().getName(), 0,
				 				hashCookies.toString());
				
				hashParametrosRequest = obtenerHashMapGeneracionCS(request);
				N38LogManager.getCat(this.getClass().getName(), 0,
				 				"Obtenido de Parametros Request: ");
				N38LogManager.getCat(this.getClass().getName(), 0,
				 				hashParametrosRequest.toString());
				
				// For each value, a request parameter wins over the cookie of the same meaning.
				// The cookie is used only when the parameter is absent.
				n38uidsesion = hashParametrosRequest.get("n38uidsesion")
				 				==null?(String)hashCookies.get("n38uidsesion")
				 				:(String)hashParametrosRequest.get("n38uidsesion");
				n38dominiouid = hashParametrosRequest.get("n38dominiouid")
				 				==null?(String)hashCookies.get("n38dominiouid")
				 				:(String)hashParametrosRequest.get("n38dominiouid");
				n38valorhash = hashParametrosRequest.get("n38valorhash")==null
				 				?(String)hashCookies.get("n38valorhash")
				 				:(String)hashParametrosRequest.get("n38valorhash");
	
				// obtenerHashMapCS never stores n38dominioweb, so this value comes only from the
				// request parameter or from the domain that obtenerHashMapGeneracionCS derives.
				n38dominioweb = hashParametrosRequest.get("n38dominioweb")
				 				==null?(String)hashCookies.get("n38dominioweb")
				 				:(String)hashParametrosRequest.get("n38dominioweb");
	
				N38LogManager.getCat(this.getClass().getName(), 0,"n38uidsesion -> "+n38uidsesion);
				N38LogManager.getCat(this.getClass().getName(), 0,"n38dominiouid -> "+n38dominiouid);
				N38LogManager.getCat(this.getClass().getName(), 0,"n38valorhash -> "+n38valorhash);
				N38LogManager.getCat(this.getClass().getName(), 0,"n38dominioweb -> "+n38dominioweb);
				N38LogManager.getCat(this.getClass().getName(), 0,"IP -> "+request.getRemoteAddr());
				
				// Without a session uid, a domain uid and a web domain, no cookie is written and
				// the method returns quietly. The signature is optional.
				if (n38uidsesion==null||n38dominiouid==null||n38dominioweb==null)
				{
					return;
				}

				Cookie cookieUidSesion = new Cookie("n38UidSesion",n38uidsesion);
				// A max age of -1 makes these session cookies, so the browser drops them when it
				// closes.
				cookieUidSesion.setMaxAge(-1);
				cookieUidSesion.setPath("/");
				if (n38dominioweb!=null)
				{
						// Domain is set only for values with a leading dot. Any other value leaves
						// a host-only cookie bound to the current host.
						if (n38dominioweb.startsWith("."))
							cookieUidSesion.setDomain(n38dominioweb);
						
						response.addCookie(cookieUidSesion);
				}

				Cookie cookieDominioUid = new Cookie("n38DominioUid",n38dominiouid);
				cookieDominioUid.setMaxAge(-1);
				cookieDominioUid.setPath("/");
				if (n38dominioweb.startsWith("."))
					cookieDominioUid.setDomain(n38dominioweb);
				
				response.addCookie(cookieDominioUid);

				if (n38valorhash!=null)
				{
					Cookie cookieFirma = new Cookie("n38Firma",n38valorhash);
					cookieFirma.setMaxAge(-1);
					cookieFirma.setPath("/");

					if (n38dominioweb.startsWith("."))
						cookieFirma.setDomain(n38dominioweb);

					response.addCookie(cookieFirma);
				}
			} catch (Exception e) {
				System.out.println("EXCEPCION EN - N38GestorCS.generarCookiesSesion () - > " + e.getMessage());
				e.printStackTrace();
				throw e;
			}
	}
	
	/**
	 * Valida que el host de la peticion termine en el parametro dominio web
	 * @throws MalformedURLException 
	 */
	private void validarParametrosGeneracionCookies( HttpServletRequest request ) 
		throws MalformedURLException, N38ParameterException
	{
		String urlLocal = request.getRequestURL().toString();
		
		String dominioWeb = request.getParameter("n38dominioweb");
		
		URL urlPeticion = new URL (urlLocal) ;
		
		// The check runs only when n38dominioweb comes as a parameter. Values that come from
		// cookies or are generated later are not checked against the host.
		if (dominioWeb != null && !perteneceADominio(urlPeticion.getHost(), dominioWeb))
		{
			 throw new N38ParameterException();
		}
	}
	
	/**
	 * Indica si el host es el propio dominio o un subdominio suyo
	 */
	private boolean perteneceADominio( String host, String dominio )
	{
		// A domain with a leading dot, or an empty one, is matched as a plain suffix. The empty
		// string matches every host.
		if (dominio.length() == 0 || dominio.startsWith("."))
			return host.endsWith(dominio);
		// Without a leading dot the host must equal the domain or end with "." plus the domain.
		// For example, "a.ejemplo.es" and "ejemplo.es" match "ejemplo.es", but "otroejemplo.es"
		// does not.
		return host.equals(dominio) || host.endsWith("." + dominio);
	}
	
	/**
	 * Metodo que genera cookies de sesion local
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void generarCookiesSesionLocal(HttpServletRequest request,HttpServletResponse response)
			throws Exception 
	{
			String n38uidsesion = null;
			String n38dominiouid = null;
			String n38valorhash = null;
			
			String dominioWeb = null;
			
			HashMap hashParamRequestGC = null;
			HashMap hashCookies = null;
			
		    N38LogManager.getCat(this.getClass().getName(), 0,
		 				"N38GestorCS.generarCookiesSesionLocal");
		    
		    //Obtengo la cookie necesaria
		    hashCookies = obtenerHashMapCS(request);
		    //Obtengo los valores de la generacion
		    hashParamRequestGC = obtenerHashMapGeneracionCS(request);
		    
		    boolean existeSesionXML = request.getAttribute("N38SesionXML") != null;

		    N38LogManager.getCat(this.getClass().getName(), 0,
					" ");
		    N38LogManager.getCat(this.getClass().getName(), 0,
					" ");
		    N38LogManager.getCat(this.getClass().getName(), 0,
					"VALORES RECOGIDOS DE PARAMETROS REQUEST");
		    N38LogManager.getCat(this.getClass().getName(), 0,
					"VALORES RECOGIDOS DE PARAMETROS REQUEST");
		    N38LogManager.getCat(this.getClass().getName(), 0,
					"VALORES RECOGIDOS DE PARAMETROS REQUEST");
		    N38LogManager.getCat(this.getClass().getName(), 0,
					" ");
		    N38LogManager.getCat(this.getClass().getName(), 0,
					" ");
			
			N38LogManager.getCat(this.getClass().getName(), 0,"n38uidsesion -> "+hashParamRequestGC.get("n38uidsesion"));
			N38LogManager.getCat(this.getClass().getName(), 0,"n38dominiouid -> "+hashParamRequestGC.get("n38dominiouid"));
			N38LogManager.getCat(this.getClass().getName(), 0,"n38valorhash -> "+hashParamRequestGC.get("n38valorhash"));
			N38LogManager.getCat(this.getClass().getName(), 0,"n38dominioweb -> "+hashParamRequestGC.get("n38dominioweb"));
			N38LogManager.getCat(this.getClass().getName(), 0,"n38urldominioweb -> "+hashParamRequestGC.get("n38urldominioweb"));
			
			//Si existe sesion XML se toman los valores de las cookies
			n38uidsesion = existeSesionXML || hashParamRequestGC.get("n38uidsesion")==null
							?(String)hashCookies.get("n38uidsesion")
							:(String)hashParamRequestGC.get("n38uidsesion");
			
			n38dominiouid = existeSesionXML || hashParamRequestGC.get("n38dominiouid") == null
							?(String)hashCookies.get("n38dominiouid")
							:(String)hashParamRequestGC.get("n38dominiouid");

			n38valorhash = existeSesionXML || hashParamRequestGC.get("n38valorhash") == null 
							?(String)hashCookies.get("n38valorhash")
							:(String)hashParamRequestGC.get("n38valorhash");

			// The web domain here is always derived from this request's own URL, never from the
			// n38dominioweb parameter.
			dominioWeb = this.n38GestorDominiosWeb.getDominioWeb(getUrlLocal(request)
							,n38dominiouid,request.getRemoteAddr());
			
			N38LogManager.getCat(this.getClass().getName(), 0,"n38uidsesion: -> "+n38uidsesion);
			N38LogManager.getCat(this.getClass().getName(), 0,"n38dominiouid: -> "+n38dominiouid);
			N38LogManager.getCat(this.getClass().getName(), 0,"n38valorhash: -> "+n38valorhash);
			N38LogManager.getCat(this.getClass().getName(), 0,"n38dominioweb: -> "+dominioWeb);
			N38LogManager.getCat(this.getClass().getName(), 0,"IP: -> "+request.getRemoteAddr());
			
			// Null values end the method without cookies. Empty strings get past this check, but
			// getCookie rejects them with N38ParameterException.
			if (n38uidsesion==null||n38dominiouid==null||dominioWeb==null)
			{
				return;
			}
			
			
	        // Unlike generarCookiesSesion, every cookie here always gets an explicit domain.
	        response.addCookie(getCookie("n38UidSesion",n38uidsesion,dominioWeb));
	        response.addCookie(getCookie("n38DominioUid",n38dominiouid,dominioWeb));
	        
	        if (n38valorhash != null)
	        {
				response.addCookie(getCookie("n38Firma",n38valorhash,dominioWeb));
	        }
	}
	
	private Cookie getCookie( String name, String value, String dominioWeb )
		throws N38ParameterException
	{
		// Any null or empty argument is rejected, so a cookie is never built with an empty name,
		// value or domain.
		if ( isVacio(name) || isVacio(value) || isVacio(dominioWeb) )
			throw new N38ParameterException();
		
		Cookie cookie = null;
		
		cookie = new Cookie (name, value);
		//Tiempo de vida -1 -> sesion de cookie
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		cookie.setDomain(dominioWeb);
		return cookie;
	}
	
	private boolean isVacio( String texto )
	{
		return texto == null || "".equals(texto);
	}
	
	
	/**
	 * Obtiene los valores necesarios para generar cookies de sesion
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private HashMap obtenerHashMapGeneracionCS(HttpServletRequest request)
					throws Exception
	{
			HashMap hashCS = new HashMap();
			String n38uidsesion = null;
			String n38dominiouid = null;
			String n38valorhash = null;
			String n38dominioweb = null;
			String n38urldominioweb=null;
		
			n38uidsesion = request.getParameter("n38uidsesion");
			n38urldominioweb=request.getParameter("n38urldominioweb");
			n38valorhash=request.getParameter("n38valorhash");
			n38dominioweb=request.getParameter("n38dominioweb");
			n38dominiouid=request.getParameter("n38dominiouid");
			
			N38LogManager.getCat(this.getClass().getName(), 0,
			"\n\r\n\r La Url del Dominiooorr Web  es: "+n38urldominioweb);
			N38LogManager.getCat(this.getClass().getName(), 0,
			"\n\r\n\r dominioWeb  es: "+n38dominioweb);
			
			//Si no llega dominioWeb, se genera
			if (n38dominioweb==null)
					n38dominioweb=this.n38GestorDominiosWeb
										 .getDominioWeb(n38urldominioweb,
										                n38dominiouid,
												    	request.getRemoteAddr());
						
			hashCS.put("n38uidsesion",n38uidsesion);
			hashCS.put("n38dominiouid",n38dominiouid);
			hashCS.put("n38valorhash",n38valorhash);
			hashCS.put("n38dominioweb",n38dominioweb);
			hashCS.put("n38urldominioweb",n38urldominioweb);
			
			return hashCS;
	}
	
	/**
	 * Comprueba si el dominioWebRedir y dominioWebLocal pertenecen al mismo
	 * dominio web
	 * @param request
	 * @return
	 * @throws Exception
	 * @throws N38ParameterException
	 */
	public boolean isDominioWebLocal(HttpServletRequest request) 
			throws Exception, N38ParameterException
	{
		  String ip = request.getRemoteAddr();
		  String dominioUid = request.getParameter("n38dominiouid");
		  String urlDominioWeb = request.getParameter("n38urldominioweb");
		  // The exception is thrown only when all three values are missing. With any one present,
		  // the domain lookups still run.
		  if (ip==null && dominioUid==null&&urlDominioWeb==null)
		  	  throw new N38ParameterException();

		  
		  String urlLocal = getUrlLocal(request);
		  // Both domains are derived with the same uid and IP, and differ only in the URL used:
		  // the redirect URL from the parameter versus this request's URL.
		  String dominioWebRedir = this.n38GestorDominiosWeb.getDominioWeb(urlDominioWeb,dominioUid,ip);
		  String dominioWebLocal = this.n38GestorDominiosWeb.getDominioWeb(urlLocal,dominioUid,ip);
		  if (dominioWebRedir.equals(dominioWebLocal))
				  return true;
		  else
				  return false;
	}
	
	/**
	 * true si redirecciono al SGSD
	 * false si no redirecciono al SGSD
	 * @param request
	 * @return
	 */
	public boolean isRedirecccionSGSD(HttpServletRequest request)
	{
		boolean isCreacionSesionGlobal = false;
		String marcaExisteSesionGlobal = request.getParameter("existeSesionGlobal");
		// The match is exact and case-sensitive. Only the value "true" suppresses the SGSD
		// redirect; an absent value, or any other one, leads to it.
		isCreacionSesionGlobal = marcaExisteSesionGlobal!=null && "true".equals(marcaExisteSesionGlobal);
		if (isCreacionSesionGlobal)
			return false;
		else
			return true;
	}
	
	/**
	 * Determina si se generan las cookies local o global
	 * @param request
	 * @return
	 */
	public boolean isGeneracionLocal(HttpServletRequest request)
	{
		String cdid = request.getParameter("n38CDid");
		
		// Generation is local only when n38CDid is absent. An empty value still counts as present.
		return cdid==null;
	}
	
	/**
	 * Genera el hashMap de datos con el cual se redirige a la aplicacion desde el filtro
	 * @param hashDatosPOST
	 * @return
	 */
	public HashMap generarHashPostDoble( HashMap hashDatosPOST , HttpServletRequest request)
	{
		   HashMap auxHash = new HashMap();
		   auxHash.putAll(hashDatosPOST);
		   // Whatever the caller passed for n38urldominioweb and n38urlfinal is replaced. Both
		   // always end up as the current request URL.
		   auxHash.remove("n38urldominioweb");
		   auxHash.remove("n38urlfinal");
		   auxHash.put("n38urldominioweb",getUrlLocal(request));
		   auxHash.put("n38urlfinal",getUrlLocal(request));
		   N38LogManager.getCat(this.getClass().getName(), 0,
							"\n\r\n\r-->>N38SGCS ***************HashMap del FILTROOOOOOOOOOOOOO:"+auxHash.toString());
		   
		   return auxHash;
	}
	
	/**
	 * Genera el hashMap de datos con el cual se redirige a la aplicacion desde el metodo POST
	 * @param hashDatosPOST
	 * @param request
	 * @return
	 */
	public HashMap generarHashMapPostDoble( HashMap hashDatosPOST , HttpServletRequest request) 
	throws Exception
	{
		   HashMap auxHash = new HashMap();
		   HashMap mapParametros = new HashMap();
		   Enumeration enume = request.getParameterNames();
		   String nombre=null;
		   String valor=null;
		   
		   /*****************************************/
		   while (enume.hasMoreElements())
		   {
					nombre = (String)enume.nextElement();
					valor = request.getParameter(nombre);
					mapParametros.put(nombre,valor);
		   }
		   

		   N38LogManager.getCat(this.getClass().getName(), 0,
								"HashMap N38GestorCS.generarHashMapPostDoble(HashMap hashDatosPOST, HttpServletRequest request)");
		   N38LogManager.getCat(this.getClass().getName(), 0,
								"Antes de: hashDatosPOST.putAll(mapParametros);");
		   N38LogManager.getCat(this.getClass().getName(), 0,
								"hashDatosPOST - recibido como parametro");
		   N38LogManager.getCat(this.getClass().getName(), 0,
								hashDatosPOST.toString());
		   
		   /*****************************************/
		   if(request.getAttribute("N38SesionXML") != null)
		   {
			   	mapParametros.remove("n38dominiouid");
			   	mapParametros.remove("n38valorhash");
			   	mapParametros.remove("n38uidsesion");
		   }

		   N38LogManager.getCat(this.getClass().getName(), 0,
					"mapParametros - parametros recibidos en request");
		   N38LogManager.getCat(this.getClass().getName(), 0,
					mapParametros.toString());
		   
		   // This changes the map passed in by the caller, not only the returned copy.
		   hashDatosPOST.putAll(mapParametros);
		   
		   N38LogManager.getCat(this.getClass().getName(), 0,
					"Despues de: hashDatosPOST.putAll(mapParametros);");
		   N38LogManager.getCat(this.getClass().getName(), 0,
								hashDatosPOST.toString());
		   
		   /*****************************************/
		   auxHash.putAll(hashDatosPOST);
		   N38LogManager.getCat(this.getClass().getName(), 0,
					"Despues de: auxHash.putAll(hashDatosPOST);");
		   N38LogManager.getCat(this.getClass().getName(), 0,
								auxHash.toString());
		   /*****************************************/
		   String dominioWeb = this.n38GestorDominiosWeb.getDominioWeb((String)mapParametros.get
							   ("n38urldominioweb"),(String)mapParametros.get("n38dominiouid"),request.getRemoteAddr());
		   
		   String redireccion = this.n38GestorDominiosWeb.getUrlRedireccionDominioWeb(dominioWeb);
		   
		   auxHash.put("n38dominioweb",dominioWeb);
		   auxHash.put("redireccion",redireccion);
		   
		   N38LogManager.getCat(this.getClass().getName(), 0,
					"auxHash - antes de devolverlo");
		   N38LogManager.getCat(this.getClass().getName(), 0,
					auxHash.toString());
		   
		   return auxHash;
	}
	
	public HashMap generarHashPost( HashMap hashDatosPOST , HttpServletRequest request)
	{
		   HashMap auxHash = new HashMap();
		   return auxHash;
	}
	
	
	public String getUrlLocal(HttpServletRequest request)
	{
		return request.getRequestURL().toString();
	}

	/**
	 * Comprueba la validez de la sesion
	 * @return
	 */
	private boolean isSesionValida()
	{
			if (xmlValidacion != null)
			{
				// A session counts as valid only when a validation document exists and contains at
				// least one "elementos" element.
				if (xmlValidacion.getElementsByTagName("elementos").getLength() > 0)
				{
					return true;
				}
				else
					return false;
			}
			else 
				return false;
	}
	
	/**
	 * Crea un hashMap con la informacion de redireccion
	 * @param request
	 * @return
	 */
	private HashMap getInformacionRedireccion(HttpServletRequest request)
	{
			HashMap mapRedir = new HashMap();

			mapRedir.put("n38urldominioweb",getUrlLocal(request));
			mapRedir.put("n38urlfinal",getUrlLocal(request) );
			return mapRedir;
	}
	
	public StringBuffer refrescaCache(){
		return this.n38GestorDominios.refrescaCache();
		
	}
	
	/**
	 * A partir de la URL final recibida y el parametro existeSesionGlobal (si está, y si es true), añade este
	 * al final de la URL
	 * @param urlFinal
	 * @param valorEsSesionGlobal
	 * @return
	 */
	public String generarUrlRedireccionFinal(String urlFinal, String valorEsSesionGlobal){
		
		String urlRedir = null;
		String textoParamEsSesionGlobal = "";
		
		textoParamEsSesionGlobal = "existeSesionGlobal" + "=" + valorEsSesionGlobal ;
		
		//Se puede redirigir si: Existe el parametro existeSesionGlobal=true
		boolean esParamExisteSesionGlobalTrue = "true".equals(valorEsSesionGlobal);
		
		// Only the exact value "true" changes the URL; null or any other value returns urlFinal
		// unchanged. For example, "/app/inicio" becomes "/app/inicio?existeSesionGlobal=true", and
		// "/app/inicio?x=1" becomes "/app/inicio?x=1&existeSesionGlobal=true".
		if (esParamExisteSesionGlobalTrue) {
			
			if (urlFinal.indexOf("?")!=-1){
				//Ya hay parametros
				urlRedir = urlFinal + "&" + textoParamEsSesionGlobal;
			}
			else {
				urlRedir = urlFinal + "?" + textoParamEsSesionGlobal;
			}
		
		}
		else {//No pasa nada
			urlRedir = urlFinal;
		}
		
		return urlRedir;
	}

	public static void main(String[] args) {
	}

}
