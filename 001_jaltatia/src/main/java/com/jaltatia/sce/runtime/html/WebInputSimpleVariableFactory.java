/*
 * Factory for the web input channel that turns a named String value into a WebInputSimpleVariable
 * tagged with a channel attribute. Every other overload returns null, so callers get a variable
 * only for String values.
 */
package com.jaltatia.sce.runtime.html;

import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.WebInputSimpleVariable;
import com.jaltatia.sce.runtime.variablefactory.ISimpleVariableFactory;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;

/**
 * This factory is responsible for creating WebInputSimpleVariables. Only string values are supported;
 * all other value types yield null.
 */
public class WebInputSimpleVariableFactory implements ISimpleVariableFactory
{
	
	public WebInputSimpleVariableFactory()
	{
	}
	
	@Override
	public IVariable createVariable(String name, boolean value, IRuntimeSession mySession)
	{
		// Non-string values are not turned into variables here, so the caller receives null and
		// must handle it.
		return null;
	}
	
	@Override
	public IVariable createVariable(String name, short value, IRuntimeSession mySession)
	{
		return null;		
	}
	
	@Override
	public IVariable createVariable(String name, int value, IRuntimeSession mySession)
	{
		return null;		
	}
	
	@Override
	public IVariable createVariable(String name, long value, IRuntimeSession mySession)
	{
		return null;		
	}
	
	@Override
	public IVariable createVariable(String name, double value, IRuntimeSession mySession)
	{
		return null;		
	}
	
	@Override
	public IVariable createVariable(String name, float value, IRuntimeSession mySession)
	{
		return null;		
	}
	
	@Override
	public IVariable createVariable(String name, String value, IRuntimeSession mySession)
	{
		SimpleVariable variable = new WebInputSimpleVariable(name, value);
		// Tags the new variable's underlying simple variable with the attribute
		// variablepropchannel set to variablepropchannelweb, so the variable carries its web
		// origin.
		variable.getSimpleVariable().setAttribute("variablepropchannel", "variablepropchannelweb");		
		return variable;		
	}
	
	@Override
	public IVariable createVariable(String name, Object value, IRuntimeSession mySession)
	{
		// Object values yield null too, including a String passed as an Object, because Java
		// chooses the overload at compile time.
		return null;		
	}
}
