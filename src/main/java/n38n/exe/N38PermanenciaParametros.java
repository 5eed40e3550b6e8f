/*
 * Keeps request parameters per URL across a validation round trip and replays them. An instance
 * lives in the HTTP session under N38PermanenciaParametros. putParametros stores a parameter map
 * keyed by request URL, and verificarParametrosAnteriores removes and returns the map for the
 * current URL. generarRedireccionConParametros then writes an auto-submitting form that posts
 * those parameters back to the same URL. Each stored entry is thus consumed by the first later
 * request to that URL that checks for it.
 */
package n38n.exe;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import n38i.exe.N38Constantes;
import n38i.exe.N38GeneradorFormulariosAutoSubmit;
import n38i.exe.N38InterfaceLog;
import n38i.exe.N38LogManager;

public class N38PermanenciaParametros {

	/**
	 * Maps a request URL to the parameter map saved for it; created empty in the constructor.
	 */
	private HashMap parametrosPeticionesAnterior=null;
	
	private N38LogManager logManager=null;

 	private N38InterfaceLog log=null;


	
	public N38PermanenciaParametros() {
		super();
                
		logManager=N38LogManager.getInstancia();
        log=N38LogManager.creaLog(this.getClass().getName(), N38Constantes.n38FicheroLog);
        log.getCat(1,"N38PermanenciaParametros ()");

        this.parametrosPeticionesAnterior= new HashMap();
		
	}

	/**
	 * Static, so the filter can consume stored parameters before it has an instance; returns null
	 * when the session holds no store or nothing is stored for this URL. getSession(true) creates
	 * a session when needed.
	 */
	public static HashMap verificarParametrosAnteriores(HttpServletRequest request) {
		HashMap parametros=null;
		N38PermanenciaParametros permanenciaParametros=null;
		HttpSession session=request.getSession(true);

	    if(session!=null){
	    	permanenciaParametros=(N38PermanenciaParametros)session.getAttribute("N38PermanenciaParametros");

	    }
				
		if(permanenciaParametros!=null){
			parametros=permanenciaParametros.removeParametros(request.getRequestURL().toString());
		}
		return parametros;

	}

	/**
	 * Posts the saved parameters back to the current request URL, so the replayed request reaches
	 * the same resource; any exception is printed and rethrown.
	 */
	public void generarRedireccionConParametros(HashMap parametros, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try{
			log.getCat(0,"N38PermanenciaParametros.generarRedireccionConParametros ()");
	    	N38GeneradorFormulariosAutoSubmit.devolverFormulario(request, response,generarFormularioAutosubmitConParametrosPeticion(parametros,request.getRequestURL().toString()));
			
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
 
	private String generarFormularioAutosubmitConParametrosPeticion(HashMap parametrosAnteriores, String url) throws ServletException, IOException {
		String formularioResultado=null;
		
		log.getCat(0,"N38PermanenciaParametros.generarFormularioAutosubmitConParametrosPeticion ()");
        
	    formularioResultado=N38GeneradorFormulariosAutoSubmit.generarFormularioAutosubmitEstrella(parametrosAnteriores,url);
        
	    log.getCat(0,"Formulario generado y devuelto -> ");
	    log.getCat(0,formularioResultado);
		return formularioResultado;
	}
	
	
	/**
	 * Reads without removing; returns null when the URL has no entry.
	 */
	public HashMap getParametros(String url){
		return (HashMap)this.parametrosPeticionesAnterior.get(url);		
	}
	
	/**
	 * Consuming read: the entry is deleted so the same parameters are replayed at most once;
	 * returns null when absent.
	 */
	public HashMap removeParametros(String url){
		log.getCat(0,"N38PermanenciaParametros.removeParametros");
		log.getCat(0,"N38PermanenciaParametros.removeParametros () de -> "+url);
		log.getCat(0,"Antes del Remove   -> "+ this.parametrosPeticionesAnterior.toString());
		HashMap parametrosAnteriores=(HashMap)this.parametrosPeticionesAnterior.get(url);
		if(parametrosAnteriores!=null){
			this.parametrosPeticionesAnterior.remove(url);
			log.getCat(0,"Se devuelve -> ");
			log.getCat(0,	parametrosAnteriores.toString());

		}
		else
			log.getCat(0,"parametros Peticion Anterior == null");


		return parametrosAnteriores;
		
	}

	/**
	 * Replaces any earlier entry for the URL and returns the whole store, not the previous value.
	 */
	public HashMap putParametros(String url,HashMap parametros) {
		log.getCat(0,"N38PermanenciaParametros.putParametros (String urlPeticion,HashMap parametrosPeticion)");
		log.getCat(0,"Va a mostrar Parametros");
		log.getCat(0,"Parametros para la URL => "+url);
		log.getCat(0,"Parametros -> "+ parametros.toString());

		if(this.parametrosPeticionesAnterior==null)
			log.getCat(0,"this.parametrosPeticionesAnterior == null");
		else
			log.getCat(0,"this.parametrosPeticionesAnterior != null");

		log.getCat(0,"0");

		this.parametrosPeticionesAnterior.put(url,parametros);
		log.getCat(0,"1");
		log.getCat(0,"2");
		log.getCat(0,"Parametros para la URL => "+url);
		log.getCat(0,"3");
		log.getCat(0,"Parametros -> "+ this.parametrosPeticionesAnterior.toString());
		log.getCat(0,"4");
		log.getCat(0,"Parametros -> "+ this.parametrosPeticionesAnterior.toString());
		log.getCat(0,"Ha sacado los parametros");
		return this.parametrosPeticionesAnterior;
	}
	

    /**
     * Keeps only the first value of a multi-valued parameter, since getParameter returns one
     * value; each call builds a new map.
     */
    public HashMap obtenerParametrosPOST(HttpServletRequest request) {

    	log.getCat(0,"***N38PermanenciaParametros obtenerParametrosPOST()");

	    HashMap parametrosPOST = new HashMap();
    	Enumeration parameterNames = request.getParameterNames();
                        
		String nombreP=null;

		while( parameterNames.hasMoreElements() ) {
			nombreP=(String)parameterNames.nextElement();			
			parametrosPOST.put(nombreP,request.getParameter(nombreP));
		}

    	log.getCat(0,"***FINALIZADO N38PermanenciaParametros obtenerParametrosPOST()");
		
		return parametrosPOST; 

	}
	
    private void imprimirPrametrosPOST(String url) {
		HashMap parametros=null;
			parametros=this.getParametros(url);

    	Collection valores=parametros.values();
    	Object[] claves=parametros.keySet().toArray();
    	int aux=valores.size();
    	for(int i=0;i<aux;i++){
           log.getCat(0,"***Parametro "+claves[i]+" -> "+parametros.get(claves[i]));

    	}
       log.getCat(0,"HA ACABADO DE IMPRIMIR PARAMETROS");
		
	}
	


	public static void main(String[] args) {

	}
}
