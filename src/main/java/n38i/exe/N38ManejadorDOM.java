package n38i.exe;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Extrae el error de un documento N38.
 */
public class N38ManejadorDOM {

	/**
	 * @return el error del documento, o null si no es un documento de error
	 */
	public N38Error n38getError(Document documento) {
		// Takes the first codigo element anywhere in the document, trimmed. Its parent element is
		// not checked.
		NodeList codigos = documento.getElementsByTagName("codigo");
		if (codigos.getLength() == 0)
			return null;
		return new N38Error(codigos.item(0).getTextContent().trim());
	}
}
