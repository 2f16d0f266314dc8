package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.LoggerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;

/**
 * This class is meant to be used for testing ONLY. see replacement class for definition.
 * @see VPClientProxy (Replacement class)
 */
public class SimulatorClientProxy implements IClientProxy{
	private IRuntimeSession session;
	private static final String HOST = "localhost";
	public static final int DEFAULT_PORT = 7000;
	public static final String REQ_COMMAND = "giveme_app_variables";
	public static final String BYE = "bye";
	
	public SimulatorClientProxy(IRuntimeSession session) {
		this.session = session;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltatia.vp.admin.variables.runtime.IClientProxy#getParams(String)
	 */
	@Override
	public HashMap<String,String> getParams (String ignored){
		HashMap<String,String> data = new HashMap<String,String>();
		Socket client = null;
	    try {
	    	// No read timeout is set, so readLine waits until the server sends a line, sends
	    	// "bye", or closes the connection.
	    	client = new Socket(HOST, DEFAULT_PORT);
	    	
		    // Autoflush makes println send the request immediately, before the reads begin.
		    PrintWriter out = new PrintWriter(client.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),"UTF-8"));
		    out.println(REQ_COMMAND);
		    String nameValue="";
		    
		    // The exchange is one request line, then "name|value" lines until "bye" or end of
		    // stream.
		    while ((nameValue = in.readLine()) != null && !nameValue.equals(BYE)) {	    	      
		      // split drops trailing empty strings, so "name|" gives one element and stores an
		      // empty value, and "name|a|b" keeps only "a". A blank line stores an empty name.
		      String[] pair = nameValue.split("\\|");
		      if (pair.length>1) {
		    	  LoggerUtil.writeTrace(session, 1, pair[0] +"=>"+pair[1]);
		    	  data.put(pair[0], pair[1]);  
		      }
		      else if (pair.length==1) {
		    	  LoggerUtil.writeTrace(session, 1, pair[0] +"=>");
		    	  data.put(pair[0], "");
		      }
		    }
	    } catch (Exception e) {
	    	LoggerUtil.writeTrace(session, 3, "Problem simulating CAV values (" +e.getMessage()+ "); default values will be used.");
	    	//if we have an exception, we will have a partial data set or no data set in the hashtable. We'll simply return these values and log an error for debug purposes...
	    } finally {
	    	try {
	    		if (client!=null) {
	    			client.close();
	    		}
	    	}
	    	catch (IOException ignore) {
	    	}
	    }
		return data;
	}

	@Override
	public String getType(String paramName) {
		// the simulator does not provide parameter types
		return null;
	}
}
