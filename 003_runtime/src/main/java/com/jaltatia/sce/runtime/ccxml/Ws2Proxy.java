/*
 * Runs a web service call class named by the request and returns its results as script assignment
 * statements. The class must implement CallService and have a constructor taking an
 * IRuntimeSession or an SCESession. Input fields are read from request parameters into session
 * variables. Output variables are created empty and the call is executed. The outputs are then
 * read back and printed as quoted strings, followed by proxyResult set to OKAY, or to FAIL with
 * the exception text. The finally block removes the session whether the call succeeds or fails.
 */
package com.jaltatia.sce.runtime.ccxml;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.connectivity.restws.CallService;
import com.jaltatia.sce.runtime.connectivity.restws.WsParam;
import com.jaltatia.sce.runtime.connectivity.restws.WsParamField;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

public class Ws2Proxy extends BaseProxy {

	private static final long serialVersionUID = 1L;
	

	protected void requestHandler(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		SCESession mySession = SCESession.getSession(request, response, this,
				"___ccaccess");
		// The frame is pushed before any variables are put into the session, so all variables
		// below belong to it.
		mySession.pushFrame(mySession.getAppName());
		
		String classname = request.getParameter("classname");
		try{
			// A missing classname parameter makes this throw; the catch below reports it as FAIL.
			Class opClass=Class.forName(classname);	//dynamic load class
			// only web service call classes may be instantiated from the request
			if(!CallService.class.isAssignableFrom(opClass))
				throw new ClassCastException(opClass.getName());
			Constructor constructor=null;
			Exception e=null;
		    // The IRuntimeSession constructor is tried first and the SCESession one second; if
		    // both lookups fail, the second exception is the one thrown.
		    try {
				// first try a constructor with IRuntimeSession param
				constructor=opClass.getConstructor(new Class[]{IRuntimeSession.class});
				e=null;
			} catch (Exception e1) {
				e=e1;
			}
			
			if(e!=null){
				// try a constructor with SCESession param
				try {
					constructor=opClass.getConstructor(new Class[]{SCESession.class});
					e=null;
				} catch (Exception e2) {
					e=e2;
				}
			}
			if(e!=null)
				throw(e);
			
			// Whichever constructor was found takes one argument, and the session is passed as
			// that argument.
			Object wsObj=constructor.newInstance(new Object[]{mySession});	//instantiate an object	
			CallService call = (CallService) wsObj;
			
			//getting Ws2's input variables
			List<WsParamField> inparams = ((WsParam)call.getInParameters().get(0)).getFields();
				
			// Only the fields of the first input WsParam are used; each field's local name is both
			// the session variable name and the DD variable name.
			for(WsParamField param: inparams){
				String varName = param.getName().getLocalPart();
				ArrayList<WsParamField> fnames = param.getFields();
				param.setDDVariableName(varName);
				
				//complex variable
				if(fnames != null && fnames.size() > 0){
					// Each sub-field value comes from a parameter named variable + "__" + field,
					// for example customer__id for variable customer and field id.
					ArrayList<String> fieldArray = new ArrayList<String>();
					ArrayList<String> valueArray = new ArrayList<String>();
					for(WsParamField fname: fnames){
						QName fieldname = fname.getName();
						String fieldLocalPart = fieldname.getLocalPart();
						fieldArray.add(fieldLocalPart);
						//get context params set from Proxy's caller
						valueArray.add(convertString(request.getParameter(varName + "__" + fieldLocalPart), mySession));
					}
					IVariable variable = null;
					variable = ComplexVariable.createComplexVariable(
							varName, 
							(String [])fieldArray.toArray(new String [0]), 
							(String [])valueArray.toArray(new String [0]),
							null, mySession, false, false);
					mySession.putVariable( variable);
				}
				//simple variable
				else{
					IVariable variable = null;
					// The variable is put into the session first and then given the value of the
					// parameter with the same name as the variable.
					variable = SimpleVariable.createSimpleVariable(varName, "",null, mySession, false, false);
					mySession.putVariable( variable);
					//get context param set from Proxy's caller
					String value = convertString(request.getParameter(varName), mySession);
					variable.getSimpleVariable().setValue(value);						
				}
			}
			
			//getting Ws2's output variables
			List<WsParamField> outparams = ((WsParam) call.getOutParameters().get(0)).getFields();
			
			for(WsParamField param: outparams){
				String varName = param.getName().getLocalPart();
				ArrayList<WsParamField> fnames = param.getFields();
				param.setDDVariableName(varName);
				
				//output complex variable
				if(fnames != null && fnames.size() > 0){
					// Output variables are created with empty values so that they exist in the
					// session for the call to fill and for the read-back after execute.
					ArrayList<String> fieldArray = new ArrayList<String>();
					ArrayList<String> valueArray = new ArrayList<String>();
					for(WsParamField fname: fnames){
						QName fieldname = fname.getName();
						String fieldLocalPart = fieldname.getLocalPart();
						fieldArray.add(fieldLocalPart);
						valueArray.add("");
					}
					IVariable variable = null;
					variable = ComplexVariable.createComplexVariable(
							varName, 
							(String [])fieldArray.toArray(new String [0]), 
							(String [])valueArray.toArray(new String [0]),
							null, mySession, false, false);
					mySession.putVariable( variable);
				}
				//output simple variable
				else{
					IVariable variable = null;
					variable = SimpleVariable.createSimpleVariable(varName, "",null, mySession, false, false);
					mySession.putVariable( variable);
					variable.getSimpleVariable().setValue("");
				}
			}
			
			//execute ws
			call.execute();
			
			// Everything below goes to the session's response writer, so lines printed before an
			// exception stay in the reply.
			PrintWriter output = mySession.getResponse().getWriter();

			//set output variable to Proxy's caller
			for(WsParamField param: outparams){
				String varName = param.getName().getLocalPart();
				IVariable variable = mySession.getVariable(varName);

					//array variable
					if(variable.isCollection()){
						ICollection collection = variable.getCollection();
						collection.reset();
						IVariableField field = variable.getSimpleVariable();
						int i = 0;
						output.println(varName+ "= new Array();\n");
						while(collection.hasMore()){
							collection.next();
							output.println(varName + "[" + i +"] = \"" + escapeScriptString(IO.removeHTMLFromString(field.getStringValue())) + "\";");
							i++;
						}
					}
					else{
						IVariableField field  = null;
						//simple variable
						if(variable.isSimpleVariable()){
							field = mySession.getVariableField(varName);
							String returnValue = IO.removeHTMLFromString(field.getStringValue());
							// Line feeds are dropped and carriage returns become spaces, so
							// "a\r\nb" is printed as "a b".
							returnValue = returnValue.replaceAll("\n", "");
							returnValue = returnValue.replaceAll("\r", " ");
							output.println(varName + " = \"" + escapeScriptString(returnValue) + "\";");
						}
						//complex variable
						else{
							ArrayList<WsParamField> fnames = param.getFields();
							for(WsParamField pField: fnames){
								String pFieldName = pField.getName().getLocalPart();
								// Complex outputs are read by "var:field" and printed as
								// var__field, the same naming used for the inputs.
								field = mySession.getVariableField(new VariableName(varName + ":" + pFieldName));
								String returnValue = IO.removeHTMLFromString(field.getStringValue());
								returnValue = returnValue.replaceAll("\n", "");
								returnValue = returnValue.replaceAll("\r", " ");
								output.println(varName + "__" + pFieldName +" = \"" + escapeScriptString(returnValue) + "\";");
							}
						}
					}
			}
			// The success markers are printed only after every output assignment has been written.
			output.println("proxyResult = \"OKAY\";");
			output.println("proxyResultMessage = \"\";");
		}catch(Exception e){				
			// Any failure, including a bad class name or a failed call, is reported as FAIL with
			// the escaped exception text.
			PrintWriter output = mySession.getResponse().getWriter();
			output.println("proxyResult = \"FAIL\";");
			output.println("proxyResultMessage = \"" + escapeScriptString(e.toString()) + "\";");
		}finally{
			// The session is released here even when the call fails.
			mySession.removeSession();
		}
	}

	/**
	 * Escapes backslash, both quote characters, CR, LF and the U+2028/U+2029 line separators so
	 * the value stays inside one double-quoted script literal; for example He said "hi" becomes He
	 * said \"hi\". A null input returns null.
	 */
	private static String escapeScriptString(String value) {
		if (value == null)
			return null;
		// The extra 16 characters leave room for a few escape sequences before the builder has to
		// grow.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
