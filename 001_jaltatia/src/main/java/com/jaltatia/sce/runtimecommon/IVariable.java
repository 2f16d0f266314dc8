package com.jaltatia.sce.runtimecommon;

/**
 * A named variable: a simple field, a complex variable of fields, optionally holding a collection of values.
 */
public interface IVariable
{
	ICollection addCollection();

	void removeCollection();

	void setCollection(ICollection collection);

	ICollection getCollection() throws VariableTypeException;

	IComplexVariable getComplexVariable() throws VariableTypeException;

	IVariableField getSimpleVariable() throws VariableTypeException;

	boolean isCollection();

	boolean isComplexVariable();

	boolean isSimpleVariable();

	String getName();

	void dispose();

	boolean allowsTransparency();

	void setTransparency(boolean allow);
}
