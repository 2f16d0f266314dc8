package com.jaltatia.sce.runtime.connectivity.restws;

import javax.xml.namespace.QName;

/**
 * An item of a web service operation (parameter or field): its name in the
 * service message and the variable (or variable field) it is bound to.
 */
public class WsItem {

	/** Name of the item in the web service message */
	protected QName name;

	/** Variable reference ("var" or "var:field") bound to the item */
	protected String ddVariableName;

	public WsItem(QName name, String ddVariableName) {
		this.name = name;
		this.ddVariableName = ddVariableName;
	}

	public QName getName() {
		return name;
	}

	public String getDDVariableName() {
		return ddVariableName;
	}

	public void setDDVariableName(String ddVariableName) {
		this.ddVariableName = ddVariableName;
	}
}
