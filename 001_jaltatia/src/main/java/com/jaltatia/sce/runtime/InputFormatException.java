package com.jaltatia.sce.runtime;

/**
 * Thrown by a locale formatter when a value cannot be formatted.
 */
public class InputFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public InputFormatException(String message) {
		super(message);
	}
}
