package com.jaltatia.sce.runtimecommon;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The variables of one application (module) on the session's call stack, and the parameter copying done when
 * the module is entered or returns.
 */
public class CallFrame
{
	private final String webAppName;
	private final Map<String, IVariable> variables = new HashMap<String, IVariable>();
	private String nextNodeOnReturn;
	private CallCopyHandler callingCopyHandler;
	private CallFrame callingFrame;
	private CallCopyHandler returnCopyHandler;
	private Collection<?> callingInputParamInfo;
	private Collection<?> callingOutputParamInfo;
	private Collection<?> calledInputParamInfo;
	private Collection<?> calledOutputParamInfo;

	/**
	 * @param webAppName the application name ("/App")
	 */
	CallFrame(String webAppName)
	{
		this.webAppName = webAppName;
	}

	/**
	 * @return the variables of this frame, keyed by lower-case name
	 */
	@SuppressWarnings("rawtypes")
	public Map getVariables()
	{
		return variables;
	}

	IVariable getVariable(String name)
	{
		return variables.get(name.toLowerCase());
	}

	void putVariable(IVariable var)
	{
		variables.put(var.getName().toLowerCase(), var);
	}

	public String getWebAppName()
	{
		return webAppName;
	}

	/**
	 * @return true when the frame was entered by a local (in-server) call, which sets its calling copy handler
	 */
	public boolean isLocalCall()
	{
		return callingCopyHandler != null;
	}

	public void setNextNodeOnReturn(String url)
	{
		this.nextNodeOnReturn = url;
	}

	public String getNextNodeOnReturn()
	{
		return nextNodeOnReturn;
	}

	/**
	 * @param handler copies the caller's input parameters into this frame
	 * @param callingFrame the caller's frame
	 */
	public void setCallingCopyHandler(CallCopyHandler handler, CallFrame callingFrame)
	{
		this.callingCopyHandler = handler;
		this.callingFrame = callingFrame;
	}

	public void setCallingInputParamInfo(Collection<?> params)
	{
		this.callingInputParamInfo = params;
	}

	public void setCallingOutputParamInfo(Collection<?> params)
	{
		this.callingOutputParamInfo = params;
	}

	public void setCalledInputParamInfo(Collection<?> params)
	{
		this.calledInputParamInfo = params;
	}

	public void setCalledOutputParamInfo(Collection<?> params)
	{
		this.calledOutputParamInfo = params;
	}

	public void setReturnCopyHandler(CallCopyHandler handler)
	{
		this.returnCopyHandler = handler;
	}

	/**
	 * Copies the caller's input parameters into this frame, when entered by a local call.
	 */
	public void copyInputParams()
	{
		if (callingCopyHandler != null)
		{
			callingCopyHandler.copyParams(callingInputParamInfo, calledInputParamInfo, callingFrame, this);
		}
	}

	/**
	 * Copies this (returning) frame's output parameters into the frame returned to.
	 */
	void copyReturnParams(CallFrame returnedTo)
	{
		if (returnCopyHandler != null)
		{
			returnCopyHandler.copyParams(callingOutputParamInfo, calledOutputParamInfo, this, returnedTo);
		}
	}
}
