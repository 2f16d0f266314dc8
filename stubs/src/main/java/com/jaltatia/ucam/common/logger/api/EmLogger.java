/*
 * Stand-in for the logger API of the maker's UCAM common library (com.jaltatia.ucam.common.logger.api),
 * which is not available. Only the members called by this product are declared.
 */
package com.jaltatia.ucam.common.logger.api;

/**
 * Logger used by the work-assignment REST model. Every call names the calling method and a context id, then
 * takes a message whose {@code {}} placeholders are replaced in turn by the arguments.
 */
public interface EmLogger {

	void trace(String method, String contextId, String message, Object... args);

	void debug(String method, String contextId, String message, Object... args);

	void info(String method, String contextId, String message, Object... args);

	void warn(String method, String contextId, String message, Object... args);

	void error(String method, String contextId, String message, Object... args);
}
