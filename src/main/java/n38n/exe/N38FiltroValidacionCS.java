/*
 * Servlet filter that lets requests with a valid session through and sends the rest to validation,
 * keeping their parameters in the HTTP session. On each request, any parameters stored earlier for
 * the same URL are taken out first. With a valid session, those parameters are replayed as an
 * auto-submitting form, or the chain continues when none exist. Without a valid session, the
 * current parameters are stored under the request URL in a N38PermanenciaParametros session
 * attribute, and the gestor builds redirection data and writes an auto-submit form. init loads the
 * constants singleton and registers the log.
 */
package n38n.exe;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import n38i.exe.N38InformacionRedirecciones;
import n38i.exe.N38LogManager;
import n38i.exe.N38ParameterException;

public class N38FiltroValidacionCS implements Filter {

  ServletContext sc;
  FilterConfig fc;
	private N38GestorConstantesCS n38GestorConstantesCS = null;
    private N38LogManager log = null;

  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
	  System.out.println("Entra en el FILLLLLLLLLLLLLLLLLLTRO ---");
	  N38GestorCS gestorCS=new N38GestorCS();
	  HttpServletRequest peticion=(HttpServletRequest)req;
	  HttpServletResponse respuesta=(HttpServletResponse)res;

	  N38LogManager.getCat(this.getClass().getName(),
					   	   0,"IP -> "+peticion.getRemoteAddr()+" Entra en el FILLLLLLLLLLLLLLLLLLTRO ---");
	  N38LogManager.getCat(this.getClass().getName(),
			   	   0,"Para la URL -> "+peticion.getRequestURL());
	  // Removing the stored entry here means a replay happens once: the next request to this URL
	  // finds nothing and passes through.
	  HashMap parametrosPOST=N38PermanenciaParametros.verificarParametrosAnteriores(peticion);
		if(parametrosPOST!=null){
		    N38LogManager.getCat(this.getClass().getName(),
		   	   0,"N38FiltroValidacionCS.parametrosAnteriores -> ");
		    N38LogManager.getCat(this.getClass().getName(),
		   	   0,parametrosPOST.toString());
		}

	  N38PermanenciaParametros permanenciaParametros=null;
	  HttpSession session=peticion.getSession(true);
	  // May be null on a first visit; on the valid-session branch it is non-null whenever
	  // parametrosPOST is, since both come from the same session attribute.
	  permanenciaParametros=(N38PermanenciaParametros)session.getAttribute("N38PermanenciaParametros");

	  if(gestorCS.validarCS(peticion)){
		  N38LogManager.getCat(this.getClass().getName(),
		   	   0,"Tiene cookies de sesion valida");

		  // An empty map (a stored request that had no parameters) is treated like none, so the
		  // chain continues.
		  if(parametrosPOST!=null && !parametrosPOST.isEmpty()){
			  N38LogManager.getCat(this.getClass().getName(),
			   	   0,"Tenia parametros. Entra en el generarRedireccionConParametrosssssssSSSS ---");

			      permanenciaParametros.generarRedireccionConParametros(parametrosPOST,peticion,respuesta);		  
			      return;
		  }
		  else{
			      chain.doFilter(req, res);
		  }
	  }
	  else{
		  try{

			  N38LogManager.getCat(this.getClass().getName(),
			   	   0,"NO Tiene cookies de sesion valida");
			  session=peticion.getSession(true);
		      HashMap parametrosActuales;
		      // Reusing the existing store keeps parameters saved for other URLs; setAttribute
		      // below registers it again either way.
		      if(permanenciaParametros==null){
		    	  permanenciaParametros=new N38PermanenciaParametros();
		      }

		      // Se guardan los parametros de la peticion para recuperarlos tras la validacion
		      parametrosActuales=permanenciaParametros.obtenerParametrosPOST(peticion);
		      // Keyed by the request URL without its query string; a later entry for the same URL
		      // replaces the earlier one.
		      permanenciaParametros.putParametros(peticion.getRequestURL().toString(), parametrosActuales);
		      session.setAttribute("N38PermanenciaParametros", permanenciaParametros);

		      N38InformacionRedirecciones dominio=gestorCS.obtenerDatosFiltroRedireccion(peticion);
		      gestorCS.generarInformacionRedireccionNucleo(dominio, peticion);
		      gestorCS.generarFormularioAutosubmit(peticion, respuesta);

		  } catch (N38ParameterException e) {
			  System.out.println("Error en los parametros en N38FiltroValidacionCS ");

          	N38LogManager.getCat(this.getClass().getName(),3, "Error en los parametros en " + "N38FiltroValidacionCS" + e);
		      e.printStackTrace();

  		      // Relative redirect, resolved against the current request path, with the error id
  		      // passed as a query parameter.
  		      respuesta.sendRedirect("N38ErrorRedirecciones.jsp?n38idError=03");
		  } 


	  }
  }


  public void init(FilterConfig filterConfig) {
				n38GestorConstantesCS= N38GestorConstantesCS.getInstancia();

    fc = filterConfig;
    sc = fc.getServletContext();

    log=N38LogManager.getInstancia();
    log.addLog(this.getClass().getName());

    N38LogManager.getCat(this.getClass().getName(),
				   	   0,"\n\r\n\r-->>N38FiltroValidacionCS Entra  (init) en el FILLLLLLLLLLLLLLLLLLTRO ---");
  }

  public void destroy() {
    sc = null;
    fc = null;
    N38LogManager.getCat(this.getClass().getName(),
			   	   0,"-->>N38FiltroValidacionCS Entra  (destroy) en el FILLLLLLLLLLLLLLLLLLTRO ---");
  }
    


}
