/*
 * Stand-in for the maker's common utility library (com.jaltatia.ade.common.utils.xml, not available):
 * DOM parsing and XML escaping, written on the JDK. External entities and DTDs are not fetched.
 */
package com.jaltatia.ade.common.utils.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers.
 */
public class XML {
	/** parser features switched off: no external entities, no DTD fetching */
	private static final String[] FEATURES_OFF = { "http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd" };

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		for (String feature : FEATURES_OFF) {
			factory.setFeature(feature, false);
		}
		return factory.newDocumentBuilder();
	}

	/**
	 * Parse a document (not namespace aware).
	 */
	public static Document getDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return newBuilder().parse(in);
	}

	/**
	 * Parse a document given as text (not namespace aware).
	 */
	public static Document getDocumentFromXMLString(String xml)
			throws ParserConfigurationException, SAXException, IOException {
		return newBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * @return the elements with the tag name below a document or an element; an empty list for other nodes
	 */
	public static NodeList getList(Node node, String tag) {
		if (node instanceof Document) {
			return ((Document) node).getElementsByTagName(tag);
		}
		if (node instanceof Element) {
			return ((Element) node).getElementsByTagName(tag);
		}
		return EMPTY;
	}

	private static final NodeList EMPTY = new NodeList() {
		public Node item(int index) {
			return null;
		}

		public int getLength() {
			return 0;
		}
	};

	/**
	 * Escape the five XML special characters (&amp; &lt; &gt; &quot; &apos;).
	 */
	public static String xmlEscapeString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
