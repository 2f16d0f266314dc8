/*
 * Presents one configurable parameter to the runtime as a simple variable, never a collection or
 * complex variable. The constructor creates a VariableField with the same name and session and
 * sets its jaltatia.dd.settable attribute to false. getSimpleVariable writes a trace and returns
 * that same field every time. Operations that would attach, create or remove a collection throw
 * IllegalStateException, while getCollection and getComplexVariable return null.
 */
package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

/**
 * Implements a simple variable type for each Configurable variable parameter. This class stores the variable name and is truly
 * dumb. The heavy lifting is done by the variable field itself.
 */
public class SimpleVariable implements IVariable {
	private IRuntimeSession session;
	private String name;
	/**
	 * Created once per variable and returned by every getSimpleVariable call, so all callers share
	 * one field instance.
	 */
	private IVariableField field;

	public SimpleVariable(String parameterName, IRuntimeSession session) {
		this.session = session;
		this.name = parameterName;
		field = new VariableField(name, session);
		field.setAttribute("jaltatia.dd.settable", false);
	}

	@Override
	public boolean allowsTransparency() {
		return false;
	}

	/**
	 * Does nothing; the field is not disposed here.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public void setCollection(ICollection collection) {
		throw new IllegalStateException("Collections not allowed for Admin Variables");
	}

	@Override
	public ICollection getCollection() throws VariableTypeException {
		return null;
	}

	@Override
	public IComplexVariable getComplexVariable() throws VariableTypeException {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IVariableField getSimpleVariable() throws VariableTypeException {
		LoggerUtil.writeTrace(session, 1,
				"Admin SimpleVariable:getSimpleVariable(): return admin simple variable - " + name);
		return field;
	}

	@Override
	public boolean isCollection() {
		return false;
	}

	@Override
	public boolean isComplexVariable() {
		return false;
	}

	@Override
	public boolean isSimpleVariable() {
		return true;
	}

	@Override
	public void setTransparency(boolean allowTransparency) {
	}

	@Override
	public ICollection addCollection() {
		throw new IllegalStateException("Collections not allowed for Admin Variables");
	}

	@Override
	public void removeCollection() {
		throw new IllegalStateException("Collections not allowed for Admin Variables");
	}
}
