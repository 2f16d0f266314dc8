/*
 * Stand-in for the logger factory of the maker's UCAM common library (com.jaltatia.ucam.common.logger.factory),
 * which is not available. It hands every record on to java.util.logging.
 */
package com.jaltatia.ucam.common.logger.factory;

import com.jaltatia.ucam.common.logger.api.EmLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates {@link EmLogger}s writing to the java.util.logging logger named after the class.
 */
public enum EmLoggerFactoryImpl {
	INSTANCE;

	public EmLogger getLogger(Class<?> owner) {
		return new JulLogger(Logger.getLogger(owner.getName()));
	}

	private static final class JulLogger implements EmLogger {
		private final Logger logger;

		JulLogger(Logger logger) {
			this.logger = logger;
		}

		public void trace(String method, String contextId, String message, Object... args) {
			log(Level.FINEST, method, contextId, message, args);
		}

		public void debug(String method, String contextId, String message, Object... args) {
			log(Level.FINE, method, contextId, message, args);
		}

		public void info(String method, String contextId, String message, Object... args) {
			log(Level.INFO, method, contextId, message, args);
		}

		public void warn(String method, String contextId, String message, Object... args) {
			log(Level.WARNING, method, contextId, message, args);
		}

		public void error(String method, String contextId, String message, Object... args) {
			log(Level.SEVERE, method, contextId, message, args);
		}

		private void log(Level level, String method, String contextId, String message, Object[] args) {
			if (!logger.isLoggable(level)) {
				return;
			}
			StringBuilder text = new StringBuilder();
			if (contextId != null && !contextId.isEmpty()) {
				text.append('[').append(contextId).append("] ");
			}
			String msg = String.valueOf(message);
			int from = 0;
			int argIndex = 0;
			int at;
			while (args != null && argIndex < args.length && (at = msg.indexOf("{}", from)) >= 0) {
				text.append(msg, from, at).append(args[argIndex++]);
				from = at + 2;
			}
			text.append(msg.substring(from));
			Throwable thrown = args != null && args.length > argIndex && args[args.length - 1] instanceof Throwable
					? (Throwable) args[args.length - 1] : null;
			logger.logp(level, logger.getName(), method, text.toString(), thrown);
		}
	}
}
