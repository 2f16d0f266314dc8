package com.jaltatia.sce.runtime.connectivity.restws;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Reads and writes the variables a web service operation is bound to.
 */
final class VariableAccess {

	/** Value that marks a variable as null */
	static final String DD_NULL = "__DD_NULL";

	private VariableAccess() {
	}

	/**
	 * @return the variable's value as string, null if the variable does not exist
	 */
	static String getSimple(IRuntimeSession session, VariableName name) {
		IVariableField field = session.getVariableField(name);
		return field == null ? null : field.getStringValue();
	}

	/**
	 * @return the variable's value object, null if the variable does not exist
	 */
	static Object getObject(IRuntimeSession session, VariableName name) {
		IVariableField field = session.getVariableField(name);
		return field == null ? null : field.getObjectValue();
	}

	static void setDDNull(IRuntimeSession session, VariableName name) {
		getField(session, name).setValue(DD_NULL);
	}

	static void storeObject(IRuntimeSession session, VariableName name, Object value) {
		getField(session, name).setValue(value);
	}

	/**
	 * @param type data type of the value; only "string" is used
	 */
	static void storeSimple(IRuntimeSession session, VariableName name, String value, String type) {
		getField(session, name).setValue(value);
	}

	private static IVariableField getField(IRuntimeSession session, VariableName name) {
		IVariableField field = session.getVariableField(name);
		if (field == null)
			session.throwRTException("Unknown variable [" + name.getVarName()
					+ (name.getFieldName() == null ? "" : ":" + name.getFieldName()) + "]");
		return field;
	}
}
