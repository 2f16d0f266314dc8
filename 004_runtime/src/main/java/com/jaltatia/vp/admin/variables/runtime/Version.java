package com.jaltatia.vp.admin.variables.runtime;

/**
* Holds the current version of the Admin Variables Reference Implementation.
*/
public class Version {
	/**
	 * getVersion returns this exact string.
	 */
	private static final String CURRENT_VERSION = "07.23.08.03";
	
	public static String getVersion() {
		return CURRENT_VERSION;
	}
}
