package com.jaltatia.vp.admin.variables.runtime;

import java.util.HashMap;

/**
 * Abstraction Layer for Configurable Variables. A developer or tester can configure their own client side implementations.
 */
public interface IClientProxy {
	/**
	 * Returns parameter names mapped to their values. Neither shown implementation reads the
	 * argument.
	 */
	public abstract HashMap<String,String> getParams(String ignored);
	
	/**
	 * @return The type for the specified parameter or null if not present. Possible types: String, Integer, FloatingPoint,
	 * File(file reference), Date, Time, Datetime, Boolean, List, Combo(an editable list).
	 */
	public abstract String getType(String parameterName);
}
