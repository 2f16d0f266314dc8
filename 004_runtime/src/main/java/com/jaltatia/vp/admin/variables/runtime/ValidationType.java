/*
 * Maps parameter-metadata type names such as Integer or FloatingPoint to enum constants.
 */
package com.jaltatia.vp.admin.variables.runtime;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ValidationType {
	STRING("String"),
	INTEGER("Integer"),
	FLOAT("FloatingPoint"),
	FILE("File"),
	DATE("Date"),
	TIME("Time"),
	DateTime("Datetime"),
	Boolean("Boolean"),
	LIST("List"), 	
	Combo("Combo");
	
	/**
	 * Filled from every constant at class load; getValidationType returns null for unknown names,
	 * and lookup is case-sensitive, so "integer" finds nothing.
	 */
	private static final Map<String, ValidationType> lookup = new HashMap<String, ValidationType>();

	static {
		for (ValidationType type : EnumSet.allOf(ValidationType.class)) {
			lookup.put(type.getType(), type);
		}
	}
	

	private String type;
	
    private ValidationType(String type) {
		this.type=type;
	}
	    
    String getType() {
    	return type;
    }
    
    static ValidationType getValidationType(String type) {
    	return lookup.get(type);
    } 
}
