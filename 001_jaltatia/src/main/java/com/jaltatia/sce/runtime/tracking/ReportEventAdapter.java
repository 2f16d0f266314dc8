package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtime.IPluggableConnectorLifeCycle;
import com.jaltatia.sce.runtime.PluggableConnectorLifeCycleAdapter;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collection;

/**
 * This is used to report information through connector life cycles.
 * 
 */
public class ReportEventAdapter {

	/**
	 * This method send report breadcrumb through the life cycle.
	 * @param mySession Runtime session data
	 * @param type - breadcrumb type
	 * @param reason - reason
	 * @param variableName - variable name
	 * @param variableData - variable data
	 */
	public static void reportBreadcrumb(SCESession mySession, String type, String reason, String variableName, String variableData) {
		// The session variable holds class names of lifecycle listeners. If it is absent or its
		// value is null, nothing is reported.
		IVariableField variable = mySession.getVariableField("___sagertlifecycle");
		if (variable != null) {
			Collection<String> lifeCycleClassNames = (Collection<String>)variable.getObjectValue();
			if (lifeCycleClassNames != null) {
				for (String className:lifeCycleClassNames) {
					try {
						// A fresh instance is created on every call, so each listener class needs
						// a public no-argument constructor and keeps no state between reports.
						// Classes that are not PluggableConnectorLifeCycleAdapter subclasses are
						// created and then ignored.
						IPluggableConnectorLifeCycle pdcLifeCycle = (IPluggableConnectorLifeCycle)Class.forName(className).newInstance();
						if (pdcLifeCycle instanceof PluggableConnectorLifeCycleAdapter) {
							PluggableConnectorLifeCycleAdapter adapter = (PluggableConnectorLifeCycleAdapter)pdcLifeCycle;
							adapter.reportBreadcrumb(mySession, type, reason, variableName, variableData);
						}
					} catch(Exception e)  {
						// Ignoring this exception here to continue with other modules.
					}
				}
			}
		}
	}
	/**
	 * This method send report through the life cycle.
	 * @param mySession Runtime session data
	 * @param level Variable depth of information
	 * @param transactionName - transaction name
	 * @param reason - reason
	 * @param variableName - variable name
	 * @param variableData - variable data
	 */
	public static void report(SCESession mySession, String level, String transactionName, String reason, String variableName, String variableData) {
		// Same listener lookup and error handling as reportBreadcrumb.
		IVariableField variable = mySession.getVariableField("___sagertlifecycle");
		if (variable != null) {
			Collection<String> lifeCycleClassNames = (Collection<String>)variable.getObjectValue();
			if (lifeCycleClassNames != null) {
				for (String className:lifeCycleClassNames) {
					try {
						IPluggableConnectorLifeCycle pdcLifeCycle = (IPluggableConnectorLifeCycle)Class.forName(className).newInstance();
						if (pdcLifeCycle instanceof PluggableConnectorLifeCycleAdapter) {
							PluggableConnectorLifeCycleAdapter adapter = (PluggableConnectorLifeCycleAdapter)pdcLifeCycle;
							adapter.report(mySession, level, transactionName, reason, variableName, variableData);
						}
					} catch(Exception e)  {
						// Ignoring this exception here to continue with other modules.
					}
				}
			}
		}
	}

	/**
	 * This method send report through the life cycle.
	 * @param mySession Runtime session data
	 * @param level Alarm level
	 * @param reason - reason
	 * @param variableName - variable name
	 * @param variableData - variable data
	 * @param logAlarm - log the alarm.
	 */
	public static void reportAlarm(SCESession mySession, String level, String reason, String variableName, String variableData, boolean logAlarm) {
		// Same listener lookup and error handling as reportBreadcrumb.
		IVariableField variable = mySession.getVariableField("___sagertlifecycle");
		if (variable != null) {
			Collection<String> lifeCycleClassNames = (Collection<String>)variable.getObjectValue();
			if (lifeCycleClassNames != null) {
				for (String className:lifeCycleClassNames) {
					try {
						IPluggableConnectorLifeCycle pdcLifeCycle = (IPluggableConnectorLifeCycle)Class.forName(className).newInstance();
						if (pdcLifeCycle instanceof PluggableConnectorLifeCycleAdapter) {
							PluggableConnectorLifeCycleAdapter adapter = (PluggableConnectorLifeCycleAdapter)pdcLifeCycle;
							adapter.reportAlarm(mySession, level, reason, variableName, variableData, logAlarm);
						}
					} catch(Exception e)  {
						// Ignoring this exception here to continue with other modules.
					}
				}
			}
		}
	}
}
