package com.jaltatia.sce.runtime.connectivity.restws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.llom.OMSourcedElementImpl;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.context.MessageContext;

/**
 * Message builder for replies of any content type: keeps the body text, which
 * the stub then hands on as a string.
 */
public class UniversalMessageBuilder implements Builder {

	private String value;

	public OMElement processDocument(InputStream inputStream, String contentType,
			MessageContext messageContext) throws AxisFault {
		value = readBody(inputStream, contentType);
		return new OMSourcedElementImpl(new QName("String"), OMAbstractFactory.getOMFactory(),
				new UniversalDataSource(value));
	}

	/**
	 * @return the body text of the last reply built, null if none was built
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Reads a whole message body in the charset of its content type (UTF-8 if none given).
	 */
	static String readBody(InputStream in, String contentType) throws AxisFault {
		if (in == null)
			return "";
		String charset = "UTF-8";
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		if (i >= 0)
			charset = contentType.substring(i + 8).split(";")[0].replace("\"", "").trim();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString(charset);
		} catch (IOException e) {
			throw AxisFault.makeFault(e);
		}
	}
}
