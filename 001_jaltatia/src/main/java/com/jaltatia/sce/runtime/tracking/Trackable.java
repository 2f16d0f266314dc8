package com.jaltatia.sce.runtime.tracking;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Base of the tracking items (trace, report and alarm) of the flow nodes.
 */
public abstract class Trackable extends Debugging {

	/**
	 * Writes the tracking information.
	 *
	 * @param mySession the session of the request
	 */
	public abstract void trackItems(SCESession mySession);

	/**
	 * Appends a throwable and its stack trace (with its causes) to the buffer.
	 *
	 * @param e the throwable
	 * @param sb the buffer
	 */
	public static void formatException(Throwable e, StringBuffer sb) {
		if (e == null) {
			return;
		}
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		sb.append(writer.toString());
	}

	/**
	 * Appends the value of a variable to the buffer: the field value for a
	 * "var:field" reference, every field for a complex variable.
	 *
	 * @param mySession the session holding the variable
	 * @param name the variable reference
	 * @param sb the buffer
	 */
	protected static void formatVariable(SCESession mySession, VariableName name, StringBuffer sb) {
		if (name == null || name.getVarName() == null || name.getVarName().length() == 0) {
			return;
		}
		IVariable variable = mySession.getVariable(name.getVarName());
		if (variable == null) {
			sb.append(name.toString()).append(" is not defined");
			return;
		}
		if (name.getFieldName() == null && variable.isComplexVariable()) {
			IComplexVariable complex = variable.getComplexVariable();
			String[] names = complex.getFieldNames();
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(names[i]).append("=");
				appendField(complex.getField(names[i]), sb);
			}
		} else {
			appendField(mySession.getVariableField(name), sb);
		}
	}

	private static void appendField(IVariableField field, StringBuffer sb) {
		if (field == null) {
			sb.append("null");
		} else if (Boolean.TRUE.equals(field.getAttribute("jaltatia.dd.private"))) {
			sb.append("*** value skipped due to privacy ***");
		} else {
			sb.append(field.getStringValue());
		}
	}
}
