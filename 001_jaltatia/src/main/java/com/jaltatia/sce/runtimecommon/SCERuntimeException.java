package com.jaltatia.sce.runtimecommon;

/**
 * Unchecked exception raised by the runtime when a call cannot go on.
 */
public class SCERuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SCERuntimeException(String message)
	{
		super(message);
	}

	public SCERuntimeException(Throwable cause)
	{
		super(cause);
	}

	public SCERuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
