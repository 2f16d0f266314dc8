package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Throws an event (&lt;throw event message&gt;); also the event returned by a
 * sub-module through ReturnError.
 */
public class Throw extends Action {

	private static final long serialVersionUID = 1L;

	private String name;
	private String message;
	private boolean messageIsVariable;

	/**
	 * @param name the event name
	 * @param message the message, a literal or a variable reference
	 * @param messageIsVariable true when <code>message</code> is a variable reference
	 */
	public Throw(String name, String message, boolean messageIsVariable) {
		super(1, null);
		this.name = name;
		this.message = message;
		this.messageIsVariable = messageIsVariable;
	}

	/**
	 * @return the event name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the message as given
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param mySession the session holding the message variable
	 * @return the message, resolved when it is a variable reference
	 */
	public String getMessageValue(SCESession mySession) {
		if (!messageIsVariable || message == null) {
			return message;
		}
		IVariableField field = mySession.getVariableField(new VariableName(message));
		return field == null ? null : field.getStringValue();
	}

	@Override
	public void generate(IOutputGenerator generator) {
		generator.throwBegin(this);
		generator.throwEnd(this);
	}
}
