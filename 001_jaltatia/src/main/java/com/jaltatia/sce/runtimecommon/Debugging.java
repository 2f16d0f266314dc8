package com.jaltatia.sce.runtimecommon;

/**
 * Base of the actions that carry a debugger id.
 */
public abstract class Debugging implements IDebugging
{
	private int debugId = -1;

	@Override
	public int getDebugId()
	{
		return debugId;
	}

	/**
	 * @return this object, so the call can be chained at construction
	 */
	public Debugging setDebugId(int id)
	{
		this.debugId = id;
		return this;
	}
}
