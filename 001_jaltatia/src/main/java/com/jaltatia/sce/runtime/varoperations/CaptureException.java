package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;

/**
 * Data action storing a caught exception in the complex variable
 * <code>ddLastException</code> (fields errorcode, message, object,
 * stacktrace and type). Does nothing when the application does not declare it.
 */
public class CaptureException extends Debugging implements IEvaluatable {

	/** name of the variable receiving the exception */
	public static final String VARIABLE = "ddLastException";

	private Throwable exception;

	/**
	 * @param exception the exception to capture
	 */
	public CaptureException(Throwable exception) {
		this.exception = exception;
	}

	/**
	 * Fills <code>ddLastException</code>.
	 */
	@Override
	public void evaluate(IRuntimeSession mySession) {
		IVariable variable = mySession.getVariable(VARIABLE);
		if (variable == null || !variable.isComplexVariable()) {
			return;
		}
		IComplexVariable fields = variable.getComplexVariable();
		String message = exception.getMessage();
		StringBuffer stack = new StringBuffer();
		Trackable.formatException(exception, stack);

		set(fields, "errorcode", "");
		set(fields, "message", message != null ? message : exception.toString());
		set(fields, "stacktrace", stack.toString());
		set(fields, "type", exception.getClass().getName());
		IVariableField object = fields.getField("object");
		if (object != null) {
			object.setValue((Object) exception);
		}
	}

	private static void set(IComplexVariable fields, String name, String value) {
		IVariableField field = fields.getField(name);
		if (field != null) {
			field.setValue(value);
		}
	}
}
