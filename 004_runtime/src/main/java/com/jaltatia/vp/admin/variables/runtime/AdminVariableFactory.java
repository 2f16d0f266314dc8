package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtime.variablefactory.IComplexVariableFactory;
import com.jaltatia.sce.runtime.variablefactory.ISimpleVariableFactory;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;

/**
 * Defines factory class to create simple and complex variable instances.
 * Currently implement for field using AdminComplexVariable/SimpleVariable class.
 */
public class AdminVariableFactory implements ISimpleVariableFactory, IComplexVariableFactory {

	/**
	 * Creates a complex variable
	 * @param name
	 * @param fields - not used
	 * @param fieldNames
	 * @param session
	 */
	public IVariable createVariable(String name, IVariableField[] fields, String[] fieldNames, IRuntimeSession session) {
		// The fields argument is ignored, because AdminComplexVariable builds its own fields from
		// fieldNames. All three complex overloads create the same kind of variable.
		return new AdminComplexVariable(name, fieldNames, session);
	}

	/**
	 * Creates a variable
	 * @param name
	 * @param fieldNames
	 * @param session
	 */
	public IVariable createVariable(String name, String[] fieldNames, IRuntimeSession session) {
		return new AdminComplexVariable(name, fieldNames, session);
	}

	/**
	 * Creates a variable
	 * @param name
	 * @param fieldNames
	 * @param values unused
	 * @param session
	 */
	public IVariable createVariable(String name, String[] fieldNames, String[] values, IRuntimeSession session) {
		// The values are not passed on, so the fields do not receive these initial values.
		return new AdminComplexVariable(name, fieldNames, session);
	}

	/**
	 * Creates a boolean variable
	 * @param name
	 * @param value unused
	 * @param mySession
	 */
	public IVariable createVariable(String name, boolean value, IRuntimeSession mySession) {
		// None of the simple overloads pass the value on. Each one builds the same SimpleVariable
		// whatever the argument's type.
		return new SimpleVariable(name, mySession);
	}

	/**
	 * Creates a short variable
	 * @param name
	 * @param value unused
	 * @param mySession
	 */
	public IVariable createVariable(String name, short value, IRuntimeSession mySession) {
		return new SimpleVariable(name, mySession);
	}

	/**
	 * Creates an integer variable
	 * @param name
	 * @param value unused
	 * @param mySession
	 */
	public IVariable createVariable(String name, int value, IRuntimeSession mySession) {
		return new SimpleVariable(name, mySession);
	}

	/**
	 * Creates a long variable
	 * @param name
	 * @param value unused
	 * @param mySession
	 */
	public IVariable createVariable(String name, long value, IRuntimeSession mySession) {
		return new SimpleVariable(name, mySession);
	}

	/**
	 * Creates a double variable
	 * @param name
	 * @param value unused
	 * @param mySession
	 */
	public IVariable createVariable(String name, double value, IRuntimeSession mySession) {
		return new SimpleVariable(name, mySession);
	}

	/**
	 * Creates a float variable
	 * @param name
	 * @param value unused
	 * @param mySession
	 */
	public IVariable createVariable(String name, float value, IRuntimeSession mySession) {
		return new SimpleVariable(name, mySession);
	}

	/**
	 * Creates a string variable
	 * @param name
	 * @param value unused
	 * @param mySession
	 */
	public IVariable createVariable(String name, String value, IRuntimeSession mySession) {
		return new SimpleVariable(name, mySession);
	}

	/**
	 * Creates an object variable
	 * @param name
	 * @param value unused
	 * @param mySession
	 */
	public IVariable createVariable(String name, Object value, IRuntimeSession mySession) {
		return new SimpleVariable(name, mySession);
	}
}
