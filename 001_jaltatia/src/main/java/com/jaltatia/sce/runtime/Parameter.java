package com.jaltatia.sce.runtime;

import java.io.Serializable;

/**
 * A parameter passed to or returned from a module or platform object.
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the value is a literal */
	public static final int TEXT = 1;
	/** the value is an ECMAScript expression */
	public static final int EXPRESSION = 2;
	/** the value is a variable reference */
	public static final int VARIABLE = 3;

	private String name;
	private String value;
	int mode;
	private boolean complex;

	/**
	 * @param name the parameter name
	 * @param value the literal, expression or variable reference
	 * @param mode TEXT, EXPRESSION or VARIABLE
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
