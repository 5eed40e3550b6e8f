/*
 * Constant holders built through the parent's three constructors; each variant closes the parent's
 * property files right after the parent constructor returns.
 */
package n38n.exe;

import n38i.exe.N38Constantes;
import n38i.exe.N38Excepcion;

public class N38ConstantesCS extends N38Constantes{
	

	public N38ConstantesCS(){
		super();
		propiedades.cerrarFicheros();
	}
    public N38ConstantesCS(String pathFicheroPropiedades, int opcion){
        super(pathFicheroPropiedades,opcion);
		propiedades.cerrarFicheros();
    }
	public N38ConstantesCS(String ficheroconfiguracion)throws N38Excepcion{
		super(ficheroconfiguracion);
		propiedades.cerrarFicheros();
	}
}
