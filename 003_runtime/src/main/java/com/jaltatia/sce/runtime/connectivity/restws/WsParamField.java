package com.jaltatia.sce.runtime.connectivity.restws;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.namespace.QName;

/**
 * A field of a web service parameter. A field with sub fields stands for a
 * complex variable, a field without for a simple one.
 */
public class WsParamField extends WsItem {

	/** Sub fields, empty for a simple item */
	protected ArrayList<WsParamField> fields;

	public WsParamField(QName name, WsParamField... fields) {
		super(name, null);
		this.fields = new ArrayList<WsParamField>(Arrays.asList(fields));
	}

	public ArrayList<WsParamField> getFields() {
		return fields;
	}
}
