/*
 * Bundles one application's cached admin data: its name, a load timestamp, a map of AdminParameter
 * entries keyed by string, and an untyped module-parameter object. Only the module parameters can
 * be replaced after construction.
 */
package com.jaltatia.vp.admin.variables.runtime;

import java.util.Date;
import java.util.HashMap;

public class AppInstanceCache {
	private String appName;
	private Date timeStamp;
	private HashMap<String, AdminParameter> paramCache;
	private Object moduleParams;

	public AppInstanceCache(String appName,Date timeStamp,HashMap<String, AdminParameter> paramCache,Object moduleParams) {
		this.appName = appName;
		this.timeStamp = timeStamp;
		this.paramCache = paramCache;
		this.moduleParams = moduleParams;
	}

	public String getAppName() {
		return appName;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}
	
	/**
	 * Returns the held map itself, so changes made through it alter this cache's contents.
	 */
	public HashMap<String, AdminParameter> getParamCache () {
		return paramCache;
	}
	
	public void setModuleParams (Object moduleParams) {
		this.moduleParams = moduleParams;
	}
	
	public Object getModuleParams() {
		return moduleParams;
	}
}
