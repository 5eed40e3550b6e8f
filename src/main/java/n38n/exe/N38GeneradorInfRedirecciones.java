/*
 * Builds session redirection data and decides where a request without enough session data is sent.
 * It is a lazily created singleton holding one domain manager. Redirection info comes either from
 * a session XML document, which validaSesion leaves in the request attribute N38SesionXML, or from
 * the request parameters plus the domain looked up by uid and client IP.
 * controlarParametrosInfRedirecciones accepts a request carrying a session uid, the node marker,
 * or a cookie whose session checks valid. Otherwise it answers with an auto-submitting form to the
 * domain's SGSD URL. The URL helpers append the redirection fields as a query string.
 */
package n38n.exe;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38a.exe.N38APISesion;

import n38i.exe.N38Constantes;
import n38i.exe.N38GeneradorFormulariosAutoSubmit;
import n38i.exe.N38GestorDominios;
import n38i.exe.N38InformacionRedirecciones;
import n38i.exe.N38InterfaceLog;
import n38i.exe.N38LogManager;
import n38i.exe.N38ManejoXML;
import n38i.exe.N38ParameterException;
import n38i.exe.constantesdist.N38NombresCookiesSesion;
import n38i.exe.constantesdist.N38NombresInformacionRedireccionesHashMap;
import n38i.exe.constantesdist.N38NombresParametrosDominioLDAP;
import n38i.exe.constantesdist.N38NombresParametrosSesionLDAP;
import n38i.exe.constantesdist.N38NombresServletsGeneracionCookies;

import org.w3c.dom.Document;

public class N38GeneradorInfRedirecciones implements N38NombresParametrosDominioLDAP,N38NombresParametrosSesionLDAP,N38NombresInformacionRedireccionesHashMap,N38NombresServletsGeneracionCookies,N38NombresCookiesSesion{


	private N38GestorDominios n38GestorDominios=null;
	private static N38GeneradorInfRedirecciones instancia=null;
	
	private N38LogManager logManager=null;
	private N38InterfaceLog log=null;



	

	private N38GeneradorInfRedirecciones(){        
		super();

		n38GestorDominios=N38GestorDominios.getInstancia();        

        logManager=N38LogManager.getInstancia();

        log=N38LogManager.creaLog(this.getClass().getName(), N38Constantes.n38FicheroLog);
        log.getCat(1,"N38GeneradorInfRedirecciones ()");
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized N38GeneradorInfRedirecciones getInstance(){
	  if(instancia==null){
		  instancia=new N38GeneradorInfRedirecciones();
		  return  instancia;
	  }

	  return instancia;
	}


    /**
     * Collects every request parameter into a new map, first seeding n38loginasociado from the
     * domain matched by client IP; a request parameter with that name overwrites the seed because
     * it is put later.
     */
    private HashMap obtenerPrametrosPOST(HttpServletRequest request) {

    	log.getCat(1,"***N38GeneradorInfRedirecciones obtenerPrametrosPOST (request)");

	    HashMap parametrosPOST = new HashMap();
    	Enumeration parameterNames = request.getParameterNames();
                        
		String nombreP=null;

		parametrosPOST.put("n38loginasociado", getUrlLoginAsociado(request));
    	log.getCat(0,"en -> "+request.getRequestURL());
    	log.getCat(0,"Establece N38LOGINASOCIADO a partir de contenido de n38dominio");


		while( parameterNames.hasMoreElements() ) {
			nombreP=(String)parameterNames.nextElement();
			parametrosPOST.put(nombreP,request.getParameter(nombreP));
		}

    	log.getCat(0,"Ha introducido los parametros recibidos en el Hash, que devuelve -> ");
    	log.getCat(0,parametrosPOST.toString());
		


		return parametrosPOST;

	}
	
	
	
	
	 /**
	  * Prefers the session document set by validaSesion; the final URL then comes from the N38API
	  * parameter when present, else from n38urlfinal in the document. Without a document, the
	  * domain is found from the n38dominiouid parameter and the client IP.
	  */
	 public N38InformacionRedirecciones getN38InformacionRedirecciones(HttpServletRequest request) throws N38ParameterException{
		 	String N38API= request.getParameter("N38API");
		 	Document docXML = (Document)request.getAttribute("N38SesionXML");
		 	String urlF=null;
		 	if(docXML!=null){
	 			if(N38API!=null){
		 			urlF=N38API;
		 		}
		 		else{
		 			urlF=getUrlFinal(docXML);
		 		}
		 		N38InformacionRedirecciones datosPOST = new N38InformacionRedirecciones(docXML,urlF);
		 		datosPOST.recuperarParametrosRequest(request);

		 		return datosPOST;
		 	}
		 	else{
		 		 HashMap datosPOST=obtenerPrametrosPOST(request);
		 		 return new N38InformacionRedirecciones(n38GestorDominios.getN38Dominio((String) datosPOST.get("n38dominiouid"),request.getRemoteAddr()),datosPOST);  
		 	}
	 }

	 
	/**
	 * For callers that already hold the map: the domain uid and the IP are both read from its
	 * n38dominiouid and ip entries instead of from a request.
	 */
	public N38InformacionRedirecciones getN38InformacionRedirecciones(HashMap infoRedireccion) throws N38ParameterException{
	        
		 return  new N38InformacionRedirecciones(n38GestorDominios.getN38Dominio((String) infoRedireccion.get("n38dominiouid"),(String) infoRedireccion.get("ip")),infoRedireccion);        		
	}

	 /**
	  * Unlike the other request variant, this ignores N38API, and when a document exists it builds
	  * from the document alone without copying request parameters; the parameter map is still
	  * collected either way.
	  */
	 public N38InformacionRedirecciones getN38InformacionRedireccionesPOST(HttpServletRequest request) throws N38ParameterException{
		HashMap parametrosPOST = obtenerPrametrosPOST(request);		 	
		Document docXML = (Document)request.getAttribute("N38SesionXML");
		if(docXML!=null){
			return new N38InformacionRedirecciones(docXML, getUrlFinal(docXML));		 		
		}
		else{
	        return new N38InformacionRedirecciones(n38GestorDominios.getN38Dominio((String) parametrosPOST.get("n38dominiouid"),request.getRemoteAddr()),parametrosPOST);
		}

	}	 	
 
    /**
     * Takes the first value of n38urlfinal; if the result list is empty, get(0) throws
     * IndexOutOfBoundsException.
     */
    private String getUrlFinal(Document docXMLSesion) {
    	List urlFinal = new N38ManejoXML().obtenerAtributoDeXMLSimple(docXMLSesion,"n38urlfinal");
		return (String) urlFinal.get(0);

	}

    
    /**
     * Returns false only after the response has already been written, so the caller must stop
     * processing; true means the request carries enough to continue.
     */
    public boolean controlarParametrosInfRedirecciones(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {    

    	if(!existenParametrosValidos(request)){
    		redireccionarSGSD(request, response);    			
    		return false;
    	}
       
        
        return true;
    }



    private void redireccionarAplicacionLogin(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
        HashMap parametrosPOST=obtenerPrametrosPOST(request);
		try {
			response.getWriter().print(generarFormularioAutosubmit(parametrosPOST,getUrlLoginAsociado(request)));
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
    }



	/**
	 * Writes an auto-submit form posting all current parameters to the domain's n38urlsgsd value;
	 * flushBuffer commits the response, so no later redirect or header change can take effect.
	 */
	private void redireccionarSGSD(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
        HashMap parametrosPOST=obtenerPrametrosPOST(request);		
		try {
			response.getWriter().print(generarFormularioAutosubmit(parametrosPOST,getUrlSGSDAsociado(request)));
			response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}		
		
	}

	/**
	 * True unless the existeSesionGlobal parameter is exactly "true"; a missing parameter, "TRUE"
	 * or any other value counts as an SGSD redirection.
	 */
	public boolean isRedirecccionSGSD(HttpServletRequest request){
		
       String marcaExisteSesionGlobal=request.getParameter("existeSesionGlobal");
       log.getCat(0,"en -> "+request.getRequestURL());
       log.getCat(0,"marcaExisteSesionGlobal:"+marcaExisteSesionGlobal);
       boolean isCreacionSesionGlobal=(marcaExisteSesionGlobal!=null&& "true".equals(marcaExisteSesionGlobal));
       log.getCat(0,"isCreacionSesionGlobal:"+isCreacionSesionGlobal);
       if(isCreacionSesionGlobal)
    	   return false;
       log.getCat(0,"isRedirecccionSGSD:true");
       return true;
		
	}


	/**
	 * Each catch prints and rethrows, so callers still receive the original exception.
	 */
	private String generarFormularioAutosubmit(HashMap parametrosPOST,String urlAppLogin) throws ServletException, IOException { 
    	
		try {
    		return N38GeneradorFormulariosAutoSubmit.generarFormularioAutosubmitEstrella(parametrosPOST,urlAppLogin);
		} catch (ServletException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

	}

	
	/**
	 * Looks the domain up by client IP alone (null uid); a failed lookup is printed and yields
	 * null, as does a null result array.
	 */
	private String getUrlLoginAsociado(HttpServletRequest request) {
		String[] url=null;
		try{
			url=n38GestorDominios.getParametroDominio(null,request.getRemoteAddr(), "n38loginasociado");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return (url!=null && !"".equals(url))?url[0]:null;
	}

	/**
	 * Same lookup as getUrlLoginAsociado, for the n38urlsgsd parameter.
	 */
	private String getUrlSGSDAsociado(HttpServletRequest request) {
		String[] url=null;
		try{
			url=n38GestorDominios.getParametroDominio(null,request.getRemoteAddr(), "n38urlsgsd");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return (url!=null && !"".equals(url))?url[0]:null;
	}


	 
	/**
	 * Cheapest checks run first: a non-empty n38uidsesion parameter or the node marker accepts at
	 * once, and only a n38UidSesion cookie triggers the remote session check. Example: no such
	 * parameters and no cookie gives false.
	 */
	private boolean existenParametrosValidos(HttpServletRequest request) {
		HashMap parametrosPOST=obtenerPrametrosPOST(request);
			
		String uidSesion=(String)parametrosPOST.get("n38uidsesion");
		
		if(uidSesion!=null && !"".equals(uidSesion)){
	        return true;
		}
		
		if(isLlamadaDesdeNodo(request)){	
			return true;
		}
		
		if(existenCookiesSesion(request)){
			return this.validaSesion(request);
		}

		return false;

	}

	private boolean existenCookiesSesion(HttpServletRequest request) {

		String cookiSesion=getCookiSesion(request);
		return cookiSesion!=null;
	}

	/**
	 * Stores the document on the request only when it is valid, which
	 * getN38InformacionRedirecciones later relies on to choose the document path.
	 */
	private boolean validaSesion(HttpServletRequest request) {

		N38APISesion api = new N38APISesion();
		Document doc = api.n38APISesionValida(request);
		boolean sesionValida = isSesionValida(doc);
		if(sesionValida)
			request.setAttribute("N38SesionXML",doc);
		return sesionValida;
	}


	/**
	 * A document counts as valid when it holds at least one elementos element; null counts as
	 * invalid.
	 */
	private boolean isSesionValida(Document docXMLSesion) {

		if(docXMLSesion!=null && docXMLSesion.getElementsByTagName("elementos").getLength()>0)
			return true;
		return false;
	}


	/**
	 * If several cookies share the name, the last one in the array wins because the loop does not
	 * stop early.
	 */
	private String getCookiSesion(HttpServletRequest request){
				
		Cookie[] cookies=request.getCookies();
		
		String valor=null;

		if(cookies!=null){				
			for(int i=0;i<cookies.length;i++){				
				if(cookies[i].getName().equals("n38UidSesion"))
					valor=cookies[i].getValue();
								
			}
		}
		
		return valor;
	}
	
	/**
	 * Only the exact string "111" counts; a missing parameter gives false.
	 */
	private boolean isLlamadaDesdeNodo(HttpServletRequest request) {
		String origenLLamada=request.getParameter("N38NodoEstrellaOrigen");
		if("111".equals(origenLLamada))
				return true;
		return false;
	}	

	private void imprimirPrametrosPOST(HashMap parametros) {

    	if(parametros==null)
    		System.out.println("***NUUUUULLLLLLLLLLLLLLLLLLLLL\n\r\n\r\n\r");
    	Collection valores=parametros.values();
    	Object[] claves=parametros.keySet().toArray();
    	int aux=valores.size();
    	for(int i=0;i<aux;i++){
           log.getCat(0,"***Parametro "+claves[i]+":"+parametros.get(claves[i]));

    	}
       log.getCat(0,"***Ya est\u00e1 imprimiendo\n\r\n\r\n\r");
		
	}

	/**
	 * Delegates to the domain manager and returns its buffer unchanged.
	 */
	public StringBuffer refrescaCache() {

		return n38GestorDominios.refrescaCache();
		
	}

	/**
	 * A URL containing N38NodoEstrellaServlet is used as given; any other value is replaced by the
	 * SGSD URL from the redirection info. Both cases then get the same query string.
	 */
	public String obtenerURLRedireccionSGSD(HttpServletRequest request,N38InformacionRedirecciones n38InformacionRedirecciones,String urlNodo) throws UnsupportedEncodingException {
		  String urlRedireccion=null;
		  if(isRedireccionNodo(urlNodo)){
			  urlRedireccion=urlNodo;
			  log.getCat(0,"en -> "+request.getRequestURL());
			  log.getCat(0,"urlRedireccion Nodooooo---->:"+urlRedireccion);
		  }
		  else{
			  urlRedireccion=n38InformacionRedirecciones.getUrlSGSD();
			  log.getCat(0,"en -> "+request.getRequestURL());
			  log.getCat(0,"urlRedireccion---->SGSD:"+urlRedireccion);
		  }
		  return anadirParametrosURLSGSD(urlRedireccion, n38InformacionRedirecciones);
	}	
	/**
	 * Builds target?ip=...&n38loginasociado=... and so on. Only n38urlfinal is URL-encoded, as
	 * ISO-8859-1, so the other values are appended as they are; urlorigen is always
	 * N38NodoEstrellaServlet.
	 */
	public String anadirParametrosURLSGSD(String urlRedireccion,N38InformacionRedirecciones n38InformacionRedirecciones) throws UnsupportedEncodingException{
		String urlParametros=new StringBuffer().append(urlRedireccion).
		append("?").
		append("ip").
		append("=").
		append(n38InformacionRedirecciones.getIp()).
		append("&").
		append("n38loginasociado").
		append("=").
		append(n38InformacionRedirecciones.getUrlAppLogin()).
		append("&").
		append("n38urlfinal").
		append("=").
		append(URLEncoder.encode(n38InformacionRedirecciones.getUrlFinal(),"ISO-8859-1")).
		append("&").
		append("n38uidsesionglobal").
		append("=").
		append(n38InformacionRedirecciones.getUidSesionGlobal()).
		append("&").
		append("urlorigen").
		append("=").
		append("N38NodoEstrellaServlet").
		append("&").
		append("n38dominiocomuncookie").
		append("=").
		append(n38InformacionRedirecciones.getN38DominioComunCookie()).
		append("&").
		append("n38uidsistemaxlnets").
		append("=").
		append(n38InformacionRedirecciones.getN38UidSistemaXlNetS()).
		toString();

		log.getCat(0,"urlRedireccion con parametros---->:"+urlParametros);
			
		return urlParametros;
	}
	/**
	 * Substring match, so the marker anywhere in the URL, including its query, counts.
	 */
	private boolean isRedireccionNodo(String urlNodo) {
		if(urlNodo.indexOf("N38NodoEstrellaServlet")!=-1)
			return true;
		else
			return false;

	}
}
