/*
 * Declares one creation method per initial value type, each building a named variable for a
 * session; VariableFactoryController loads an implementation by class name.
 */
package com.jaltatia.sce.runtime.variablefactory;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;

/**
 * Creates the simple variables of a variable declared with this factory.
 */
public interface ISimpleVariableFactory {

	IVariable createVariable(String name, boolean value, IRuntimeSession mySession);

	IVariable createVariable(String name, short value, IRuntimeSession mySession);

	IVariable createVariable(String name, int value, IRuntimeSession mySession);

	IVariable createVariable(String name, long value, IRuntimeSession mySession);

	IVariable createVariable(String name, double value, IRuntimeSession mySession);

	IVariable createVariable(String name, float value, IRuntimeSession mySession);

	IVariable createVariable(String name, String value, IRuntimeSession mySession);

	/**
	 * Overload resolution picks this for any other static type, including boxed values such as
	 * Integer, which never reach the int overload.
	 */
	IVariable createVariable(String name, Object value, IRuntimeSession mySession);
}
