package com.jaltatia.sce.runtime;

import java.io.Serializable;

/**
 * A parameter passed to or returned from a module or platform object.
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	int mode;
	private boolean complex;

	/**
	 * @param name the parameter name
	 * @param value the literal, expression or variable reference
	 * @param mode 1 literal, 2 ECMAScript expression, 3 variable reference
	 */
	public Parameter(String name, String value, int mode) {
		this.name = name;
		this.value = value;
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * @return true when the parameter carries a whole complex variable
	 */
	public boolean isComplex() {
		return complex;
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}
}
