package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.vp.appruntimevars.AppRuntimeVarsEntry;
import com.jaltatia.vp.appruntimevars.AppRuntimeVarsResponse;
import com.jaltatia.vp.appruntimevars.VPAppRuntimeVars;
import com.jaltatia.vp.ws.EPMWebServicesClientBase;

import java.util.HashMap;

/**
 * This is the Replacement class for the SimulatorClientProxy. It leverages the VPAppRuntimeVars class to get a populated
 * array of admin parameter names, values, and types. The admin parameter name, type, and value are loaded into 2 HashMaps
 * so they can be accessed by name later. The first map stores name-value pairs while the second stores name-type.
 * 
 * @see SimulatorClientProxy
 */
public class VPClientProxy implements IClientProxy {
	/**
	 * Both maps are filled only in the constructor. getParams returns this same map, so a caller
	 * that modifies it changes what later callers see.
	 */
	HashMap <String,String> nameValue = new HashMap <String,String>();
	HashMap <String,String> nameType = new HashMap <String,String>();
	
	public VPClientProxy(String appName, SCESession session) {
		// Reuses the session's CAV client when present; otherwise it builds one from the current
		// request and servlet.
		VPAppRuntimeVars vpVarsRequest = session.getCAVClient();
		if (vpVarsRequest == null){
			 vpVarsRequest = new VPAppRuntimeVars(session.getRequest(), session.getServlet());
		}		
		EPMWebServicesClientBase vpClient = session.getVPClient();	
		vpVarsRequest.setEPMCAVWebServicesClient (vpClient);
		AppRuntimeVarsResponse vpResponse = vpVarsRequest.getAppRuntimeVars(appName);

		if (vpResponse == null){
			LoggerUtil.writeTrace(session, 4, "VPClientProxy:VPAppRuntimeVars.getAppRuntimeVars returns null");
		}else{
			AppRuntimeVarsEntry[] parameters = vpResponse.getEntries();
			
			// Entries are used only when the status is exactly "success". In every other case both
			// maps stay empty.
			if (parameters != null && vpResponse.getStatus().equals("success")){
				for (AppRuntimeVarsEntry parameter : parameters){
					String paramName = parameter.getName();
					String paramValue = parameter.getValue();
					String paramType = parameter.getType();
					
					// A repeated name keeps the last entry's value and type.
					nameValue.put(paramName, paramValue);
					nameType.put(paramName, paramType);	  
					LoggerUtil.writeTrace(session, 1, "VPClientProxy get parameter|value|type - " + paramName +"|"+ paramValue +"|"+ paramType);
				}
			}
		}
		vpResponse = null;
	}
	
	@Override
	public HashMap<String,String> getParams (String ignored) {
		return nameValue;
	}

	@Override
	public String getType(String paramName) {
		return nameType.get(paramName);
	}

}
