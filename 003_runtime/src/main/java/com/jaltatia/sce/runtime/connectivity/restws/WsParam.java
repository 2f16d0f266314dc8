package com.jaltatia.sce.runtime.connectivity.restws;

import javax.xml.namespace.QName;

/**
 * An input or output parameter of a REST operation.
 * <p>
 * Input parameters: type 0 is a query parameter when the operation uses the query,
 * a path segment otherwise; type 1 is always a query parameter <code>name=value</code>;
 * type 2 is always a path segment (value only).<br>
 * Output parameters: the name <code>(ALL)</code> takes the whole reply, any other
 * name is an XPath into the reply (<code>{var}</code> is replaced by the variable's value).
 */
public class WsParam extends WsParamField {

	private int paramType;

	public WsParam(QName name, String ddVariableName, int paramType, WsParamField... fields) {
		super(name, fields);
		this.ddVariableName = ddVariableName;
		this.paramType = paramType;
	}

	public int getParamType() {
		return paramType;
	}
}
