package com.jaltatia.sce.runtime;

import java.io.Serializable;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * The action part of an event handler (goto, throw, exit, ...). The count is
 * the event count from which the action applies; it is either a constant or
 * the value of a variable.
 */
public abstract class Action implements IGenerator, Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private String countName;
	private Event event;

	/**
	 * @param count the constant count, used when <code>countName</code> is null
	 * @param countName the variable ("var" or "var:field") holding the count, or null
	 */
	protected Action(int count, String countName) {
		this.count = count;
		this.countName = countName;
	}

	/**
	 * @param mySession the session holding the count variable
	 * @return the count of this action
	 */
	public int getCount(SCESession mySession) {
		if (countName == null) {
			return count;
		}
		IVariableField field = mySession.getVariableField(new VariableName(countName));
		if (field == null) {
			mySession.throwRTException("Count variable " + countName + " is not defined");
		}
		return field.getIntValue();
	}

	/**
	 * @param event the event handler this action belongs to
	 */
	public void setEvent(Event event) {
		this.event = event;
	}

	/**
	 * @return the event handler this action belongs to
	 */
	public Event getEvent() {
		return event;
	}

	@Override
	public abstract void generate(IOutputGenerator generator);
}
