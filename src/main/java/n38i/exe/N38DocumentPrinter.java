/*
 * Serializes a DOM document to text for the log, using a default identity transformer from the
 * JAXP factory. A failed transform returns the exception's text instead of throwing.
 */
package n38i.exe;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Escribe un documento XML como texto (para el log).
 */
public class N38DocumentPrinter {

	public static String print(Document documento) {
		StringWriter texto = new StringWriter();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(texto));
		} catch (TransformerException e) {
			return e.toString();
		}
		return texto.toString();
	}
}
