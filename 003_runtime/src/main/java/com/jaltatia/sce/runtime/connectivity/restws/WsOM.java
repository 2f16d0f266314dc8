package com.jaltatia.sce.runtime.connectivity.restws;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;

/**
 * A web service reply as object model: the model (a JSON object or an OM element),
 * its type name ("JSONObject" or "OMElement") and the raw reply element.
 */
public class WsOM {

	private QName name;
	private Object model;
	private String modelType;
	private OMElement raw;

	public WsOM(QName name, Object model, String modelType, OMElement raw) {
		this.name = name;
		this.model = model;
		this.modelType = modelType;
		this.raw = raw;
	}

	public QName getName() {
		return name;
	}

	public Object getModel() {
		return model;
	}

	public String getModelType() {
		return modelType;
	}

	public OMElement getRaw() {
		return raw;
	}
}
