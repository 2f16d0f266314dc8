package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

/**
 * A boolean test over the session variables.
 */
public interface IBooleanOperation {

	/**
	 * @param mySession the session holding the variables
	 * @return the result of the test
	 */
	boolean evaluate(IRuntimeSession mySession);
}
