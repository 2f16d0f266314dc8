package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Data action assigning a literal or the value of another variable to a
 * variable ("var" or "var:field").
 */
public class Assign extends Debugging implements IEvaluatable {

	private String target;
	private String source;
	private boolean sourceIsLiteral;

	/**
	 * @param target the variable to assign
	 * @param source a literal or a variable reference
	 * @param sourceIsLiteral true when <code>source</code> is a literal
	 */
	public Assign(String target, String source, boolean sourceIsLiteral) {
		this.target = target;
		this.source = source;
		this.sourceIsLiteral = sourceIsLiteral;
	}

	/**
	 * Assigns the value.
	 */
	@Override
	public void evaluate(IRuntimeSession mySession) {
		IVariableField targetField = mySession.getVariableField(new VariableName(target));
		if (targetField == null) {
			mySession.throwRTException("Assign: variable " + target + " is not defined");
		}
		String value = source;
		if (!sourceIsLiteral) {
			IVariableField sourceField = mySession.getVariableField(new VariableName(source));
			if (sourceField == null) {
				mySession.throwRTException("Assign: variable " + source + " is not defined");
			}
			value = sourceField.getStringValue();
		}
		targetField.setValue(value);
		if (mySession.isTraceEnabled()) {
			mySession.getTraceOutput().writeln(2, "Assigned " + target + " from "
					+ (sourceIsLiteral ? "literal" : source));
		}
	}
}
