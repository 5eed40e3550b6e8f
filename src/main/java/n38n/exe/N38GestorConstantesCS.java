/*
 * Lazily creates one holder that, on construction, loads N38ConstantesCS from the fixed relative
 * path config/n38n/n38n.properties; a load failure is only printed, leaving the static constants
 * null.
 */
package n38n.exe;

import n38i.exe.N38Excepcion;

public class N38GestorConstantesCS {

	private static N38GestorConstantesCS instancia=null;

	private static N38ConstantesCS n38ConstantesCS=null;

	private static String n38PathN38p="config/n38n/n38n.properties";
	
	private N38GestorConstantesCS(){
		super();
		try {
			n38ConstantesCS=new N38ConstantesCS(getNombreFicheroPropiedades());
		} catch (N38Excepcion e) {
			e.printStackTrace();
		}
	}

	public static N38GestorConstantesCS getInstancia(){
		if(instancia==null){
			return instancia=new N38GestorConstantesCS();
			
		}
		return instancia;
	}

	public String getNombreFicheroPropiedades() {
		return n38PathN38p;
	}

}
