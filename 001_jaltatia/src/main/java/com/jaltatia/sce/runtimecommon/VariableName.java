package com.jaltatia.sce.runtimecommon;

/**
 * A reference to a variable or to one field of it, written "var" or "var:field".
 */
public class VariableName
{
	private final String varName;
	private final String fieldName;

	/**
	 * @param reference "var" or "var:field"
	 */
	public VariableName(String reference)
	{
		int colon = reference.indexOf(':');
		if (colon < 0)
		{
			varName = reference.trim();
			fieldName = null;
		}
		else
		{
			varName = reference.substring(0, colon).trim();
			String field = reference.substring(colon + 1).trim();
			fieldName = field.length() == 0 ? null : field;
		}
	}

	public VariableName(String varName, String fieldName)
	{
		this.varName = varName;
		this.fieldName = fieldName;
	}

	public String getVarName()
	{
		return varName;
	}

	/**
	 * @return the field name, null for a reference to a whole variable
	 */
	public String getFieldName()
	{
		return fieldName;
	}

	@Override
	public String toString()
	{
		return fieldName == null ? varName : varName + ":" + fieldName;
	}
}
