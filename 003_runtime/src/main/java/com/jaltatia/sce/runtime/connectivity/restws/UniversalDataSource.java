/*
 * Wraps a raw reply object so Axiom can read or write it as one String element. Each serialize
 * variant and getReader renders that same element, escaping the text by hand for raw output and
 * readers, or leaving escaping to the stream writer.
 */
package com.jaltatia.sce.runtime.connectivity.restws;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMDataSource;
import org.apache.axiom.om.OMOutputFormat;

/**
 * Data source of a web service reply that no message builder understands: it keeps
 * the reply as it came (the body text) and shows it as element <code>&lt;String&gt;</code>.
 */
public class UniversalDataSource implements OMDataSource {

	private Object source;

	public UniversalDataSource(Object source) {
		this.source = source;
	}

	/**
	 * @return the reply as it came
	 */
	public Object getSource() {
		return source;
	}

	private String toXML() {
		// A null source becomes the text "null".
		String text = String.valueOf(source);
		// The extra 20 characters cover the two tags; escapes beyond that just grow the builder.
		StringBuilder sb = new StringBuilder(text.length() + 20).append("<String>");
		for (char c : text.toCharArray()) {
			// Only these three characters are escaped; quotes need no escaping in element content.
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			default: sb.append(c);
			}
		}
		return sb.append("</String>").toString();
	}

	public void serialize(OutputStream output, OMOutputFormat format) throws XMLStreamException {
		try {
			// The format's charset is used, or UTF-8 when the format or its charset is null. An
			// unknown charset name throws an IOException, which is rethrown below.
			Writer writer = new OutputStreamWriter(output, format == null || format.getCharSetEncoding() == null
					? "UTF-8" : format.getCharSetEncoding());
			serialize(writer, format);
			// Flushing without closing pushes the text out but leaves the caller's stream open.
			writer.flush();
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}

	public void serialize(Writer writer, OMOutputFormat format) throws XMLStreamException {
		try {
			writer.write(toXML());
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}

	public void serialize(XMLStreamWriter xmlWriter) throws XMLStreamException {
		xmlWriter.writeStartElement("String");
		// The stream writer escapes the characters itself, so the raw text goes in.
		xmlWriter.writeCharacters(String.valueOf(source));
		xmlWriter.writeEndElement();
	}

	public XMLStreamReader getReader() throws XMLStreamException {
		// The escaped XML is parsed back, so readers see the original characters.
		return XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(toXML()));
	}
}
