package n38i.exe;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lectura de los documentos XML de N38:
 * &lt;n38&gt;&lt;elementos&gt;&lt;elemento&gt;&lt;parametro id="NOMBRE"&gt;&lt;valor&gt;V&lt;/valor&gt;...
 */
public class N38ManejoXML {

	/**
	 * Devuelve los valores (String) del parámetro con ese id; lista vacía si no está.
	 */
	public List obtenerAtributoDeXMLSimple(Document documento, String nombre) {
		List valores = new ArrayList();
		NodeList parametros = documento.getElementsByTagName("parametro");
		for (int i = 0; i < parametros.getLength(); i++) {
			Element parametro = (Element) parametros.item(i);
			// nombre must not be null. Every matching parametro at any depth adds all its valor
			// descendants, trimmed, in document order.
			if (nombre.equals(parametro.getAttribute("id"))) {
				NodeList lista = parametro.getElementsByTagName("valor");
				for (int j = 0; j < lista.getLength(); j++)
					valores.add(lista.item(j).getTextContent().trim());
			}
		}
		return valores;
	}
}
