package com.jaltatia.sce.runtimecommon;

/**
 * Raised when a variable is used as a kind (simple, complex, collection) it is not.
 */
public class VariableTypeException extends SCERuntimeException
{
	private static final long serialVersionUID = 1L;

	public VariableTypeException(String message)
	{
		super(message);
	}
}
