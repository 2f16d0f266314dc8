package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * A trace point: writes a message, optionally followed by the value of a
 * variable, to the application trace.
 */
public class TraceInfo extends Trackable {

	private int level;
	private String message;
	private String variableName;

	/**
	 * @param level the trace level (1 info .. 4 error)
	 * @param message the message to write
	 * @param variableName "" or the variable reference "var" / "var:field" to append
	 */
	public TraceInfo(int level, String message, String variableName) {
		this.level = level;
		this.message = message;
		this.variableName = variableName;
	}

	/**
	 * Writes the message and the variable value to the trace output.
	 */
	@Override
	public void trackItems(SCESession mySession) {
		if (!mySession.isTraceEnabled()) {
			return;
		}
		StringBuffer sb = new StringBuffer(message);
		if (variableName != null && variableName.length() > 0) {
			sb.append(" ");
			formatVariable(mySession, new VariableName(variableName), sb);
		}
		mySession.getTraceOutput().writeln(level, sb.toString());
	}

	/**
	 * Writes a message and an exception to the trace output.
	 *
	 * @param level the trace level
	 * @param message the message
	 * @param e the exception, may be null
	 * @param mySession the session of the request
	 */
	public static void trace(int level, String message, Exception e, SCESession mySession) {
		if (!mySession.isTraceEnabled()) {
			return;
		}
		StringBuffer sb = new StringBuffer(message);
		if (e != null) {
			sb.append("\r\n");
			formatException(e, sb);
		}
		mySession.getTraceOutput().writeln(level, sb.toString());
	}
}
