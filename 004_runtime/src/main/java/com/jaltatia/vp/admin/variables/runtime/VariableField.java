package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.LoggerUtil;

/**
 * Implements a dumb variable field for each configurable variable parameter. Upon request for a get, this class retrieves
 * its value via the singleton responsible for managing all the values.
 */
public class VariableField extends com.jaltatia.sce.runtime.VariableField {
	private IRuntimeSession session;
	private String name;
	
	public VariableField(String name, IRuntimeSession session){
		this.name = name;
		this.session = session;
	}
	@Override
	public void dispose() {}

	/**
	 * Updates the value of this variable before a get is performed on RUN.
	 */
	@Override
	public void updateValueForGet() {
		LoggerUtil.writeTrace(session, 1,
				"Admin VariableField:getStringValue(): return string value for " + name);
		// This must call super.setValue, because every setValue override in this class throws. The
		// value is refreshed from the cache before each get.
		super.setValue(AdminVarCache.getAdminVarCache().getValue(session, name));
	}

	@Override
	public void setValue(int value) {
		throwException();
	}

	@Override
	public void setValue(byte value) {
		throwException();
	}

	@Override
	public void setValue(short value) {
		throwException();
	}

	@Override
	public void setValue(double value) {
		throwException();
	}

	@Override
	public void setValue(String value) {
		throwException();
	}

	@Override
	public void setValue(long value) {
		throwException();
	}

	@Override
	public void setValue(float value) {
		throwException();
	}

	@Override
	public void setValue(boolean value) {
		throwException();
	}

	@Override
	public void setValue(Object value) {
		throwException();
	}

	@Override
	public void setValue(Object value, IVariableField.VarDataType dataType) {
		throwException();
	}

	/**
	 * Every setter ends here, which makes configurable variables read-only to application code.
	 */
	private void throwException(){
		throw new UnsupportedOperationException("Configurable Variables are not alterable");
	}
}
