/*
 * Stand-in for the maker's common utility library (com.jaltatia.ade.common.utils.xml, not available):
 * serialises a DOM document to text with the JDK's XML transformer (which escapes text and attributes).
 */
package com.jaltatia.ade.common.utils.xml;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes XML documents as text.
 */
public class XmlWriter {
	/**
	 * Append the document, with an XML declaration for UTF-8, to the buffer.
	 */
	public void write(Document doc, StringBuffer sb) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			sb.append(out.toString());
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
