/*
 * Declares the session calls that runtime pieces rely on: variable lookup and storage, request
 * parameters, trace and report output, temp files and raising runtime errors.
 */
package com.jaltatia.sce.runtimecommon;

import java.io.File;
import java.io.IOException;

/**
 * The view of a call's session that variables, connectors and operations use.
 */
public interface IRuntimeSession
{
	boolean isRunModule();

	File createTempFile(String extension) throws IOException;

	String getProjectDirectory();

	IReportInfo getReportOutput();

	String getCurrentLocationId();

	String getParameter(String name);

	IPerformanceTracker getPerformanceTracker();

	String getSessionId();

	ITraceInfo getTraceOutput();

	IVariable getVariable(String variableName);

	/**
	 * Takes a parsed reference, e.g. new VariableName("order:total") names field total of variable
	 * order.
	 */
	IVariableField getVariableField(VariableName variableName);

	IVariableField getVariableField(String variableName, String fieldName);

	boolean isTraceEnabled();

	void setupProxy();

	void throwRTException(String message);

	void throwRTException(String message, Exception e);

	void putVariable(IVariable var);
}
