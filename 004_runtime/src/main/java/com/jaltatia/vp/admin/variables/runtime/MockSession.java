/*
 * Stands in for a runtime session in unit tests. Variables are kept in a map keyed by variable
 * name and arbitrary properties in a second map, while the app name and timestamp are plain fields
 * set by the test. The run-module flag is fixed at construction. Most other session methods return
 * null or false, or do nothing, so code under test that relies on them sees no temp files,
 * parameters, trace output or exceptions.
 */
package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtimecommon.IPerformanceTracker;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.ITraceInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * This class implements IRuntimeSession, but has simple set/get properties implementations to support unit test case
 * development. There is also a *very* limited variable MAP implementation.
 */
public class MockSession implements IRuntimeSession {
    /**
     * Keyed by IVariable.getName() at insertion; putting a variable whose name already exists
     * replaces the earlier one.
     */
    private HashMap<String, IVariable> variables = new HashMap<String, IVariable>();
    private HashMap<String, Object> properties = new HashMap<String, Object>();
    private String timeStamp;
    private String appName;
    private boolean isRunModule = false;
    
    public MockSession(boolean isRunModule){
    	this.isRunModule = isRunModule;
    }
    
	@Override
	public boolean isRunModule() {
		return isRunModule;
	}
    

	@Override
	public File createTempFile(String extension) throws IOException {
		return null;
	}

	@Override
	public String getProjectDirectory() {
		return null;
	}

	@Override
	public IReportInfo getReportOutput() {
		return null;
	}

	@Override
	public String getCurrentLocationId() {
		return null;
	}

	@Override
	public String getParameter(String name) {
		return null;
	}

	@Override
	public IPerformanceTracker getPerformanceTracker() {
		return null;
	}

	@Override
	public String getSessionId() {
		return null;
	}

	@Override
	public ITraceInfo getTraceOutput() {
		return null;
	}

	@Override
	public IVariable getVariable(String variableName) {
		// Returns null for any name not previously added through putVariable.
		return variables.get(variableName);
	}

	@Override
	public IVariableField getVariableField(VariableName variableName) {
		return null;
	}

	@Override
	public IVariableField getVariableField(String vairableName, String fieldName) {
		return null;
	}

	@Override
	public boolean isTraceEnabled() {	
		return false;
	}

	@Override
	public void setupProxy() {}

	@Override
	public void  throwRTException(String message) {}

	@Override
	public void  throwRTException(String message, Exception e) {}

	@Override
	public void putVariable(IVariable var) {
		variables.put(var.getName(), var);
	}
	
	public void setAppName(String name){
		appName=name;
	}
	
	public String getAppName(){
		return appName;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	
	public String getTimeStamp() {
		return timeStamp;
	}
	
	public void setProperty(String property, Object value){
		properties.put(property, value);
	}
	
	/**
	 * Returns null for keys that were never set.
	 */
	public Object getProperty(String key){
		return properties.get(key);
	}

}
