package com.jaltatia.sce.runtime.variablefactory;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;

/**
 * Creates the complex variables of a variable declared with this factory.
 */
public interface IComplexVariableFactory {

	/**
	 * @param name the variable name
	 * @param fieldNames the field names
	 * @param mySession the session
	 * @return the new variable
	 */
	IVariable createVariable(String name, String[] fieldNames, IRuntimeSession mySession);

	/**
	 * @param name the variable name
	 * @param fieldNames the field names
	 * @param values the initial values of the fields
	 * @param mySession the session
	 * @return the new variable
	 */
	IVariable createVariable(String name, String[] fieldNames, String[] values, IRuntimeSession mySession);
}
