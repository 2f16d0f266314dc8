package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.Collection;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * The built-in end of call on hang-up (target of the default OnDisconnect
 * handler, <code>JaltatiaDefaultDisconnectHandler</code>). It always exits
 * the session, without output parameters.
 */
public class DefaultDisconnect extends Return {

	/** Constructor */
	public DefaultDisconnect() {
		setNeedsDefaultDisconnectHandler(false);
	}

	/**
	 * No output parameters; the list is filled by the generator with the exit values.
	 */
	@Override
	public Collection getOutputParams(SCESession mySession) {
		return new ArrayList<Parameter>();
	}
}
