package com.jaltatia.sce.runtime;

/**
 * Gives the value posted for a parameter name, whatever the encoding of the
 * request (multipart or url-encoded).
 */
interface ISubmitValueFetcher {

	/**
	 * @param name the posted parameter name
	 * @return the posted value or null when not posted
	 */
	String getValueFor(String name);
}
