package com.jaltatia.sce.runtime.connectivity.restws;

/**
 * An HTTP header bound to a variable.
 * Direction: 0 incoming only (reply header into the variable), 1 outgoing only
 * (variable into the request header), 2 both.
 */
public class WsHeader {

	private String name;
	private String variable;
	private int direction;

	public WsHeader(String name, String variable, int direction) {
		this.name = name;
		this.variable = variable;
		this.direction = direction;
	}

	public String getName() {
		return name;
	}

	public String getVariable() {
		return variable;
	}

	public int getDirection() {
		return direction;
	}
}
