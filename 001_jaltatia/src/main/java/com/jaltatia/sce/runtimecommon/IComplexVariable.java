package com.jaltatia.sce.runtimecommon;

/**
 * A variable made of named fields.
 */
public interface IComplexVariable
{
	IVariableField getField(String fieldName);

	String[] getFieldNames();

	IVariableField[] getFields();
}
