package com.jaltatia.sce.runtime;

/**
 * some variables/parameters allow complex fields to be specified as
 * value___field.  This class will handle breaking apart this parameter name
 */
class ParamName
{
	String varName;
	String fieldName;
	
	public ParamName(String name)
	{
		/*
		 * using last index of, because a variable name cannot contain three underscores
		 * this handles variables with names like a___b___c gracefully.
		 */
		int index = name.lastIndexOf("___");
		if ( index != -1 )
		{
			varName = name.substring(0,index);
			fieldName = name.substring(index+"___".length());
		}
		else
		{
			varName = name;
			fieldName = null;
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getVarName() {
		return varName;
	}
	
	public String getVariableName() {
		if ( fieldName == null )
			return varName; // simple variable
		else
			return varName + ":" + fieldName;
	}

	@Override
	public String toString() {
		if ( fieldName == null )
			return "simple: " + varName;
		else
			return "complex: " + varName + ":" + fieldName;
	}
}
