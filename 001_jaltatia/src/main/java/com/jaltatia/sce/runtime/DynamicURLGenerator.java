package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Builds the URL of an external phrase when it is played.
 */
public interface DynamicURLGenerator {
	/**
	 * @param session The session the phrase is played in.
	 * @return The URL of the phrase audio.
	 * @throws SCERuntimeException If the URL cannot be built.
	 */
	public String generateURL(SCESession session) throws SCERuntimeException;
}
