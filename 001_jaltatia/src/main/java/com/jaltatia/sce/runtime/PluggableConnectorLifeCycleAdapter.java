/*
 * Gives every IPluggableConnectorLifeCycle callback declared here an empty body, so a subclass can
 * override only the session events it needs.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

public class PluggableConnectorLifeCycleAdapter implements
		IPluggableConnectorLifeCycle {

    /** {@inheritDoc} */
	public void applicationStarted(IRuntimeSession session,
			boolean isMainApplication) {
	}

    /** {@inheritDoc} */
	public void initialVariablesPosted(IRuntimeSession session,
			boolean isMainApplication) {
	}

    /** {@inheritDoc} */
	public void sentApplicationExit(IRuntimeSession session) {
	}

	/**
	 * Does nothing when the application returns, so a subclass can override it to react.
	 */
	public void applicationReturn(IRuntimeSession session) {
	}

    /** {@inheritDoc} */
	public void applicationReentered(IRuntimeSession session) {
	}

	/**
	 * Ignores all arguments, including null ones, so breadcrumbs are dropped unless a subclass
	 * overrides this.
	 */
	public void reportBreadcrumb(IRuntimeSession session,
			String type, String reason, String variableName, String variableData) {
	}

	/**
	 * The logAlarm flag has no effect here, since this body is empty.
	 */
	public void reportAlarm(IRuntimeSession session,
			String level, String reason, String variableName, String variableData,
			boolean logAlarm) {
	}

	/**
	 * Reports are discarded until a subclass supplies its own body.
	 */
	public void report(IRuntimeSession session,
			String level, String transactionName, String reason, String variableName,
			String variableData) {
	}

}
