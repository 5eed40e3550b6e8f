/*
 * Strategy for a request that comes from a node servlet while the shared-domain cookies already
 * exist. It has `N38SGSD` move this system's uid to the end of the `n38UidSistemasXLNetS` cookie,
 * then redirects the browser to the final URL from the request. The cookie is added to the
 * response before the redirect, so both go out in the same reply.
 */
package n38n.exe.cdc;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38i.exe.N38Constantes;
import n38i.exe.N38InterfaceLog;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;

/**
 * Estrategia para cuando hay que realizar las actualizaciones de las cookies
 */
public class N38SGSDEstrategiaActualizacionCokiesDominio implements N38SGSDEstrategia{
	private N38LogManager logManager=null;
	private N38InterfaceLog log=null;

	protected N38SGSDEstrategiaActualizacionCokiesDominio(){
		super();
		instanciarLog();
		log.getCat(1, "N38SGSDEstrategiaActualizacionCokiesDominio ()");
	}

	public void ejecutarEstrategia(N38SGSD sgsd,HttpServletRequest request, HttpServletResponse response) throws N38ParameterException{
		// LAS COOKIES DE DOMINIO LAS TIENE EN CUENTA LA CLASE N38SGSD //
		log.getCat(0, "\n\r\n\r\n\r\n\r\n\r***N38SGSDEstrategiaActualizacionCokiesDominio");
		sgsd.actualizarCookiesDominioComun(request, response);
		String urlFinal = null;
		try {
			urlFinal = sgsd.getUrlFinal(request);
			   // A `%3` sequence found after the first character is taken to mean the URL arrived
			   // encoded, and it is decoded once with ISO-8859-1. The second decode is only
			   // written to the log; the redirect uses the once-decoded value.
			   if(urlFinal.indexOf("%3")>0){// el parametro viene codificado
				   log.getCat(0,"n38sgsd.getUrlFinal (request) -> "+urlFinal);
				   urlFinal=URLDecoder.decode(urlFinal,"ISO-8859-1");
				   log.getCat(0,"urlFinal decodificada -> "+urlFinal);
				   log.getCat(0,"urlFinal vuelta a decodificar -> "+URLDecoder.decode(urlFinal,"ISO-8859-1"));
				   
			   }
			 // An `IOException` from the decode or the redirect is printed and not passed on, so
			 // the caller sees a normal return.
			 response.sendRedirect(urlFinal);			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}		
	}
	
	/**
	 * Creates the logger only when one of the two fields is still unset, so repeated calls reuse
	 * the same log.
	 */
	private void instanciarLog(){
		if(logManager==null || log==null){
			logManager=N38LogManager.getInstancia();
			log=N38LogManager.creaLog("N38SGSDEstrategiaActualizacionCokiesDominio",N38Constantes.n38FicheroLog);
		}
	}
	
	public static void main(String[] args) {
	}
}
