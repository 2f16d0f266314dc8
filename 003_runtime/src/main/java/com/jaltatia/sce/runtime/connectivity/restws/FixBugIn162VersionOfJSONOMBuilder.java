package com.jaltatia.sce.runtime.connectivity.restws;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.llom.OMSourcedElementImpl;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.context.MessageContext;

/**
 * JSON message builder. The JSONOMBuilder of Axis2 1.6.2 consumes the first key of
 * the reply before handing the rest on, which leaves broken JSON; this one hands the
 * whole reply to the data source and names the element after the first key, as the
 * mapped convention reads it.
 */
public class FixBugIn162VersionOfJSONOMBuilder implements Builder {

	public OMElement processDocument(InputStream inputStream, String contentType,
			MessageContext messageContext) throws AxisFault {
		String json = UniversalMessageBuilder.readBody(inputStream, contentType).trim();
		return new OMSourcedElementImpl(new QName(firstKey(json)), OMAbstractFactory.getOMFactory(),
				new FixBugIn162VersionOfJSONDataSource(new StringReader(json)));
	}

	/**
	 * @return the first key of a JSON object, "json" if there is none
	 */
	static String firstKey(String json) {
		int start = json.startsWith("{") ? json.indexOf('"') : -1;
		int end = start < 0 ? -1 : json.indexOf('"', start + 1);
		return end > start + 1 ? json.substring(start + 1, end) : "json";
	}
}
