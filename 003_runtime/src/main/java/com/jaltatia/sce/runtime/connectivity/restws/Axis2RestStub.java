package com.jaltatia.sce.runtime.connectivity.restws;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.llom.OMSourcedElementImpl;
import org.apache.axiom.om.util.Base64;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.json.JSONBadgerfishMessageFormatter;
import org.apache.axis2.json.JSONBadgerfishOMBuilder;
import org.apache.axis2.json.JSONDataSource;
import org.apache.axis2.json.JSONMessageFormatter;
import org.apache.axis2.util.XMLUtils;
import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.codehaus.jettison.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The class that actually performs the RESTful call to the web service
 * and receives the response.
 *
 */
public class Axis2RestStub extends Stub {

	/** The call service that fired this stub */
	public CallService callService;

	/** The base URL of the target web service */
	public String targetEndpoint;

	/** The session associated with the call service */
	public IRuntimeSession mySession;
	
	/** The HTTP status code returned from the server */
	private int statusCode;

	/** A flag that determines if we need to rerun the service call to parse the response */
    private boolean rerun = false;

	/** Our message format builder */
	private UniversalMessageBuilder builder = new UniversalMessageBuilder();

	/**
	 * The constructor for this class sets the call service that fired this stub and
	 * the session associated with the call service.
	 *
	 * @param callService The call service that fired this stub.
	 * @param mySession The session associated with the passed call service.
	 */
	public Axis2RestStub(CallService callService, IRuntimeSession mySession){
		this.callService = callService;
		this.mySession = mySession;
	}

	/**
	 * Set the Axis service object for this stub.
	 *
	 * @param axisService The Axis service object.
	 */
	public void setAxisService(AxisService axisService){
		_service = axisService;
		// The anonymous operations let sendReceive be called without naming an operation, as run
		// does.
		addAnonymousOperations();
	}

	/**
	 * Set the end point for the web service call.
	 *
	 * @param targetEndpoint A string holding the HTTP URL of the target web server.
	 */
	public void setTargetEndpoint(String targetEndpoint) {
		this.targetEndpoint = targetEndpoint;
	}

	/**
	 * This method actually performs the RESTful web service call to
	 * the Web services provider.
	 *
	 * @param operationName A Qualified Name for this web service.
	 * @throws Exception
	 */
	public void execute(QName operationName) throws Exception {
		
		// A fresh configuration is built for every call, so the builders and formatters registered
		// below, including the one added for a rerun, apply only to this call.
		ConfigurationContext config = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);

	    AxisConfiguration axisConfig = config.getAxisConfiguration();
	    axisConfig.addMessageBuilder("application/json/badgerfish", new JSONBadgerfishOMBuilder());
	    // One JSON builder serves all three plain JSON media types. Badgerfish keeps its own
	    // builder and formatter pair.
	    axisConfig.addMessageBuilder("application/json", new FixBugIn162VersionOfJSONOMBuilder());
	    axisConfig.addMessageBuilder("text/javascript", new FixBugIn162VersionOfJSONOMBuilder());
	    axisConfig.addMessageBuilder("text/json", new FixBugIn162VersionOfJSONOMBuilder());

        axisConfig.addMessageFormatter("application/json/badgerfish", new JSONBadgerfishMessageFormatter());
        axisConfig.addMessageFormatter("application/json", new JSONMessageFormatter());
        axisConfig.addMessageFormatter("text/javascript", new JSONMessageFormatter());
        axisConfig.addMessageFormatter("text/json", new JSONMessageFormatter());

	    // An output format of the form "<format>_<media type>" also registers JSON handling for
	    // that media type. "JSON_text/plain" maps "text/plain" to the plain JSON pair, and a
	    // format ending in BADGERFISH, in any case, gets the badgerfish pair.
	    if (callService.getOutputFormat().contains("_")) {
	    	String contentType = callService.getOutputFormat().substring(callService.getOutputFormat().indexOf('_') + 1);
	    	if (callService.getOutputFormat().toUpperCase().endsWith("BADGERFISH")) {
	  		    axisConfig.addMessageBuilder(contentType, new JSONBadgerfishOMBuilder());
	  	        axisConfig.addMessageFormatter(contentType, new JSONBadgerfishMessageFormatter());
	 	    } else {
	    		axisConfig.addMessageBuilder(contentType, new FixBugIn162VersionOfJSONOMBuilder());
	    		axisConfig.addMessageFormatter(contentType, new JSONMessageFormatter());
	 	    }
	    }
	    
		try {

			// Now we create our service client
			_serviceClient = new ServiceClient(config, _service);


			// The query string or path segments built from the IN parameters become part of the
			// address here, before headers and authentication are applied.
			_serviceClient.getOptions().setTo(new EndpointReference(buildEndPointUrl(callService, this.targetEndpoint)));
			// Timeout is configured in seconds, this uses milliseconds.
			_serviceClient.getOptions().setTimeOutInMilliSeconds(callService.getTimeoutSeconds() *1000);
			
			// Disable chunking
			_serviceClient.getOptions().setProperty("__CHUNKED__", Boolean.FALSE);
			// Set RESTful request
			_serviceClient.getOptions().setProperty("enableREST", "true");
			// Default content type
			_serviceClient.getOptions().setProperty("ContentType", "application/x-www-form-urlencoded");
			_serviceClient.getOptions().setProperty("httpContentNegotiation", "true");
			
			// GET is the default, so any method other than POST, PUT or DELETE is sent as GET.
			// POST and PUT switch the content type to XML, and getPayload may switch it again to
			// JSON.
			_serviceClient.getOptions().setProperty("HTTP_METHOD", "GET");
			if ("POST".equals(callService.getHttpMethod())) {
				_serviceClient.getOptions().setProperty("HTTP_METHOD", "POST");
				_serviceClient.getOptions().setProperty("ContentType", "application/xml");
			}
			if ("PUT".equals(callService.getHttpMethod())) {
				_serviceClient.getOptions().setProperty("HTTP_METHOD", "PUT");
				_serviceClient.getOptions().setProperty("ContentType", "application/xml");
			}
			if ("DELETE".equals(callService.getHttpMethod())) {
				_serviceClient.getOptions().setProperty("HTTP_METHOD", "DELETE");
			}

			HttpMethodParams methodParams = new HttpMethodParams();
			// Disables retry, we want just 1 shot.
			DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(0, false);
			methodParams.setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);
			_serviceClient.getOptions().setProperty("HTTP_METHOD_PARAMS", methodParams);
			
			// Add the HTTP headers
	        List<Header> headerList = callService.processOutgoingHTTPHeaders();
	        _serviceClient.getOptions().setProperty("HTTP_HEADERS", headerList);

			// Add authentication
			callService.configureAuthentication(_serviceClient, this);

			if (mySession.isTraceEnabled()) {
				mySession.getTraceOutput().writeln(1, "Web Service Request -> "
						+ _serviceClient.getOptions().getTo().getAddress());
			}

			// If the first call fails on an unexpected response content type, it is
			//    run once more with a builder registered for that type, and the
			//    result of the second call is used.
			OMElement element = run();
			// A first run that asked for a rerun returned null, so that result is dropped and only
			// the second call's element is kept.
			if (rerun) {
				element = run();
				rerun = false;   // Reset the rerun flag
			}

	        // Response headers come from the last operation, which after a rerun is the second
	        // call.
	        MessageContext msgIn = _serviceClient.getLastOperationContext().getMessageContext("In");
		    @SuppressWarnings("unchecked")
			Map<String, Header> inHeaders = (Map<String, Header>) msgIn.getProperty(MessageContext.TRANSPORT_HEADERS);
		    callService.processIncommingHTTPHeaders(inHeaders);
			
			// Store the response in the output variables
			toODVariable(element);

		// Any error is traced and passed on to the caller.
		} catch (Exception e) {
			if (mySession.isTraceEnabled()) {
				mySession.getTraceOutput().writeln(4, "EXCEPTION: " + e.getMessage());
			}
			throw e;
		} finally {
			// Release the transport connection on the way out.
			_serviceClient.cleanupTransport();
		}
	}

	/**
	 * A method to capture the repeated logic that has to occur for each
	 * web service call.
	 * 
	 * @return  The OMElement returned by the call.
	 */
    private OMElement run() throws Exception {
		// The element stays null on every path that returns after a fault without captured text.
		OMElement element = null;
		try {
			element = _serviceClient.sendReceive(getPayload());
		} catch (AxisFault f) {
			
	        MessageContext msgIn = _serviceClient.getLastOperationContext().getMessageContext("In");
				
			// If a response came back with a content type we have no builder for,
			//    and this is not already the "rerun" state, ask for a rerun
			if (!rerun && msgIn != null) {
			    @SuppressWarnings("unchecked")
				Map<String, Header> inHeaders = (Map<String, Header>) msgIn.getProperty(MessageContext.TRANSPORT_HEADERS);
				if (inHeaders != null) {
					Object value = inHeaders.get("Content-Type"); 
					if (value != null && (value instanceof String)) {
						String contentType = (String) value;
						// Keeps only the media type and drops parameters such as charset, so
						// "text/plain; charset=UTF-8" becomes "text/plain". A header without ';'
						// is kept whole.
						contentType = contentType.substring(0, contentType.indexOf(';') != -1 ? contentType.indexOf(';') : contentType.length()); 
						
						// The JSON types already have builders from execute, so a fault on them is
						// not retried.
						if (contentType != null && contentType.length() > 0
								&& !contentType.equals("application/json/badgerfish") && !contentType.equals("application/json")
								&& !contentType.equals("text/json") && !contentType.equals("text/javascript")) {
							// Re run the same call with the changed content type and
							//    send back the result of the second call instead
							if (mySession.isTraceEnabled()) {
								mySession.getTraceOutput().writeln(2, "Response had content type: " + contentType + ".  Retrying call with new type...");
							}
							AxisConfiguration axisConfig = _serviceClient.getAxisConfiguration();
							// The shared builder is registered for the unexpected type so the
							// second call can capture the raw body. Returning null with rerun set
							// tells execute to call run once more.
							axisConfig.addMessageBuilder(contentType, builder);
							rerun = true;
							return element;
						}
					}
				}
			}
			// Clearing the flag here means a second failure never asks for a third call.
			rerun = false;

			// A value captured by the builder means the body was read even though Axis2 faulted
			// afterwards. It is handed back as a String-sourced element, which toODVariable passes
			// on as raw text.
			if (builder.getValue() != null) {
				OMSourcedElementImpl ele = new OMSourcedElementImpl(QName.valueOf("String"), OMAbstractFactory.getOMFactory(), new UniversalDataSource(builder.getValue()));
				return ele;
			}
			
			if (f.getMessage().startsWith("Transport error:")) {
				// The message begins "Transport error: ", which is 17 characters, so characters 17
				// to 19 are the three-digit HTTP status. "Transport error: 404 Error: Not Found"
				// yields 404. Anything other than digits there throws NumberFormatException.
				statusCode = Integer.parseInt(String.valueOf(f.getMessage().subSequence(17, 20)));
				// 2xx and 3xx count as success with no body, so null is returned and nothing is
				// stored. Codes of 400 and up are traced and the fault is rethrown. Codes below
				// 200 are rethrown without a trace.
				if (statusCode >= 200 && statusCode < 400) {
					if (mySession.isTraceEnabled()) {
						mySession.getTraceOutput().writeln(2, f.getMessage().substring(17));
					}
					return element;
				} else if (statusCode >= 400) {
					if (mySession.isTraceEnabled()) {
						mySession.getTraceOutput().writeln(4, "HTTP TRANSPORT, " + f.getMessage().substring(17).toUpperCase());
					}
				}
			} else if (f.getMessage().startsWith(
					"com.ctc.wstx.exc.WstxEOFException: Unexpected EOF in prolog")) {
				// Save off the statusCode on the local object so it can be
				// retrieved even if it is empty...
				statusCode = (Integer) msgIn.getProperty("transport.http.statusCode");

				// if message transfer results in no content (i.e. with HTTP
				// code 204: Success No Response Content), return nothing
				if (statusCode >= 200 && statusCode < 400) {
					// Return no content, just trace the response
					if (mySession.isTraceEnabled()) {
						mySession.getTraceOutput().writeln(2, "Unexpected EOF: Web service returned 0 bytes of data.");
					}
					// The same rule as for transport errors: an empty 2xx or 3xx reply, such as
					// 204, gives a null element instead of a fault.
					return element;
				} else if (statusCode >= 400) {
					if (mySession.isTraceEnabled()) {
						mySession.getTraceOutput().writeln(4, "PARSE EXCEPTION: " + f.getMessage());
					}
				}
			} else if (f.getCause() instanceof ConnectTimeoutException) {
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(4, "CONNECTION TIMEOUT EXCEPTION: " + f.getMessage());
				}
			} else if (f.getCause() instanceof UnknownHostException) {
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(4, "UNKNOWN HOST EXCEPTION: " + f.getMessage());
				}
			} else if (f.getCause() instanceof SSLException) {
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(4, "SSL EXCEPTION: " + f.getMessage());
				}
			} else {	// Any other error is traced and re-thrown
				if (mySession.isTraceEnabled()) {
					mySession.getTraceOutput().writeln(4, "AXISFAULT during web service call: " + f.getMessage());
				}
			}
			// Every branch that did not return above ends here, so connection timeouts, unknown
			// hosts and SSL errors are traced but still thrown.
			throw f;
		}
		return element;
    }

    /**
	 * Builds the message that is sent to the web service.  This method is 
	 * called by the _serviceClient.sendReceive(payload) method.
	 * 
	 * @return  An OMElement object that represents the consolidated message.
	 */
	private OMElement getPayload() {
		// A body is built only for POST and PUT with the body option set. Every other case returns
		// a null payload. The stored body is Base64 text, decoded with the platform default
		// charset.
		if (callService.isUseBody() && ("POST".equals(callService.getHttpMethod()) || "PUT".equals(callService.getHttpMethod()))) {
			byte[] msgBytes = Base64.decode(callService.getMessageBody());
			String newMsgString = new String(msgBytes);
			
			// Look for _{DDUUID}_ in the string and replace it with the values of the variables
			for (int i = 0; i < newMsgString.length(); i++) {
				// Placeholders have the form _{name}_. For "a_{X1}_b", i stops on '{' at 2, and j
				// moves from '}' at 5 to '_' at 6. The whole "_{X1}_" is replaced, and "X1" is the
				// variable name looked up.
				if (newMsgString.charAt(i) == '_' && (i + 1) < newMsgString.length()) {
					i++;
					if (newMsgString.charAt(i) == '{') {
						int j = newMsgString.indexOf('}', i);
						if ((j + 1) < newMsgString.length()) {
							j++;
							if (newMsgString.charAt(j) == '_') {
								String replace = newMsgString.substring(i-1, j+1);
								// String.replace swaps every occurrence of the same placeholder at
								// once. Scanning then continues from the current index in the
								// rewritten string.
								newMsgString = newMsgString.replace(replace, callService.getVariableValue(newMsgString.substring(i+1, j-1)));
							}
						}
					}
				}
			}
			
			// A body starting with "JSON" is sent as JSON from its first '{' onward, and the
			// request content type becomes application/json.
			if (newMsgString.startsWith("JSON")) {
				int j = newMsgString.indexOf('{');
				
				_serviceClient.getOptions().setProperty("ContentType", "application/json");
				StringReader jsonReader = new StringReader(newMsgString.substring(j));
				
				FixBugIn162VersionOfJSONDataSource source = new FixBugIn162VersionOfJSONDataSource(jsonReader);
				OMSourcedElementImpl element = new OMSourcedElementImpl(QName.valueOf("payload"), OMAbstractFactory.getOMFactory(), source);
				return element;
			}
			
			try {
				DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities in the request body
				try {
					// The features are set before the builder is created. A parser that rejects
					// them still parses, without these settings.
					dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// the parser does not support these features
				}
				DocumentBuilder builder = dBF.newDocumentBuilder();
				InputSource is = new InputSource(new ByteArrayInputStream(newMsgString.getBytes()));
				Document doc = builder.parse(is);
				return XMLUtils.toOM(doc.getDocumentElement());
			
			} catch (Exception e) {
				// A body that does not parse is printed and falls through to a null payload.
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Converts the web service response to the format that the Data Designer
	 * is familiar with and hands it to the call service.
	 * 
	 * @param 	ome	The OMElement returned by the web service call.
	 * @throws 	Exception
	 */
	private void toODVariable(OMElement ome) throws Exception {

		// first get the configuration for out parameters
		List<WsParam> outParams = callService.getOutParameters();

		WsOM model = null;
		String asString = null;
		boolean skip = false;  // Did we already process it in object space

		// If there is no contents, we don't store it anywhere
		if (ome == null) {
			// A null element, such as an empty 2xx or 3xx reply, stores nothing and skips the
			// reply trace.
			return;
		}

		// With no OUT parameters the reply is dropped, and only GET calls trace that fact.
		if (outParams.size() > 0) {
			
			// If we built the custom return space object
			if (ome instanceof OMSourcedElementImpl && 
					((OMSourcedElementImpl)ome).getDataSource() instanceof UniversalDataSource) {
				UniversalDataSource tempdata = (UniversalDataSource)((OMSourcedElementImpl)ome).getDataSource();
				Object obj = tempdata.getSource();
				// Raw text captured during a rerun goes to the call service as is. The skip flag
				// keeps the format conversions below from running on it.
				if (obj instanceof String) {
					asString = (String) obj;
					// Parse the rest return...
					callService.parseRestReturn(asString);
					// Set skip so we don't do any more object conversions...
					skip = true;
				}
			}
			
			// With the Java object option, each format becomes a WsOM model named after the first
			// OUT parameter. Without it, a string is passed instead. Formats are matched by
			// prefix, so "JSON_text/plain" follows the JSON path.
			if (callService.isUseJavaObject() && skip == false) {
				if (callService.getOutputFormat().startsWith("JSON")) {
					if (ome instanceof OMSourcedElementImpl) {
						OMSourcedElementImpl sourcedOM = (OMSourcedElementImpl) ome;
						if (sourcedOM.getDataSource() instanceof JSONDataSource){
							JSONDataSource jsonSource = (JSONDataSource) sourcedOM.getDataSource();
							model = new WsOM(QName.valueOf(outParams.get(0).getDDVariableName()),new JSONObject(jsonSource.getCompleteJOSNString()), "JSONObject", ome);
							callService.parseRestReturn(model);
						} else {
							throw new Exception("Unknown object model data source.  Could not create JSON object from unknown source.");
						}
					} else {
						// An XML reply asked for as JSON is serialized, converted with org.json,
						// then reparsed as a Jettison object.
						StringWriter write = new StringWriter();
						ome.serialize(write);
						write.flush();
						org.json.JSONObject temp = XML.toJSONObject(write.toString());
						model = new WsOM(QName.valueOf(outParams.get(0).getDDVariableName()),new JSONObject(temp.toString()), "JSONObject", ome);
						callService.parseRestReturn(model);
					}
				} else if (callService.getOutputFormat().startsWith("XML")) {
					model = new WsOM(QName.valueOf(outParams.get(0).getDDVariableName()), ome, "OMElement", ome);
					callService.parseRestReturn(model);
				} else if (callService.getOutputFormat().startsWith("Server Default")) {
					// For "Server Default", a JSON-sourced element is passed as JSON and any other
					// element as an OMElement. A sourced element with some other data source is
					// passed nowhere.
					if (ome instanceof OMSourcedElementImpl) {
						OMSourcedElementImpl sourcedOM = (OMSourcedElementImpl) ome;
						if (sourcedOM.getDataSource() instanceof JSONDataSource){
							JSONDataSource jsonSource = (JSONDataSource) sourcedOM.getDataSource();
							model = new WsOM(QName.valueOf(outParams.get(0).getDDVariableName()),new JSONObject(jsonSource.getCompleteJOSNString()), "JSONObject", ome);
							callService.parseRestReturn(model);
						}
					} else {
						model = new WsOM(QName.valueOf(outParams.get(0).getDDVariableName()), ome, "OMElement", ome);
						callService.parseRestReturn(model);
					}
				} else if (callService.getOutputFormat().startsWith("String")) {
					if (ome instanceof OMSourcedElementImpl) {
						OMSourcedElementImpl sourcedOM = (OMSourcedElementImpl) ome;
						if (sourcedOM.getDataSource() instanceof JSONDataSource){
							JSONDataSource jsonSource = (JSONDataSource) sourcedOM.getDataSource();
							asString = jsonSource.getCompleteJOSNString();
							callService.parseRestReturn(asString);
						}
					} else {
						asString = ome.toString();
						callService.parseRestReturn(asString);
					}
				}

			} else if (skip == false) {
				if (callService.getOutputFormat().startsWith("JSON")) {
					if (ome instanceof OMSourcedElementImpl) {
						OMSourcedElementImpl sourcedOM = (OMSourcedElementImpl) ome;
						if (sourcedOM.getDataSource() instanceof JSONDataSource){
							JSONDataSource jsonSource = (JSONDataSource) sourcedOM.getDataSource();
							asString = jsonSource.getCompleteJOSNString();
							callService.parseRestReturn(asString);
						} else {
							throw new Exception("Unknown object model data source.  Could not create JSON object from unknown source.");
						}
					} else {
						StringWriter write = new StringWriter();
						ome.serialize(write);
						write.flush();
						org.json.JSONObject json = XML.toJSONObject(write.toString());
						asString = json.toString();
						callService.parseRestReturn(asString);
					}
				} else if (callService.getOutputFormat().startsWith("XML")) {
					asString = ome.toString();
					callService.parseRestReturn(asString);
				} else if (callService.getOutputFormat().startsWith("Server Default")) {
					if (ome instanceof OMSourcedElementImpl) {
						OMSourcedElementImpl sourcedOM = (OMSourcedElementImpl) ome;
						if (sourcedOM.getDataSource() instanceof JSONDataSource){
							JSONDataSource jsonSource = (JSONDataSource) sourcedOM.getDataSource();
							asString = jsonSource.getCompleteJOSNString();
							callService.parseRestReturn(asString);
						}
					} else {
						asString = ome.toString();
						callService.parseRestReturn(asString);
					}
				} 
				// In this branch the raw element is also handed over under the name
				// "StringToXPath", whatever string was passed before it.
				callService.parseRestReturn(new WsOM(QName.valueOf("StringToXPath"), ome, "OMElement", ome));
		    }
			if (mySession.isTraceEnabled()) {
				if (model != null) {
					// Tracing prefers the model when one was built and falls back to the string.
					mySession.getTraceOutput().writeln(1, "Web Service Reply <- " + (model.getModelType().equals("JSONObject") ? ((JSONObject) model.getModel()).toString() : (OMElement) model.getModel()));
				} else if (asString != null) {
					mySession.getTraceOutput().writeln(1, "Web Service Reply <- " + asString);
				}
			}
			
		} else {
			if (mySession.isTraceEnabled() && "GET".equals(callService.getHttpMethod())) {
				mySession.getTraceOutput().writeln(2, "Output parameters not specified");
			}
		}
	}


	/**
	 * Gets the URL-encoded representation of a parameter name.
	 * 
	 * @param param  The WsParam object that has the raw name of the parameter.
	 * @return  The parameter name, as a URL-encoded string.
	 */
	private static String getParamName(WsParam param) {
		try {
			// Only the local part of the QName is used; the namespace is not part of the URL.
			return URLEncoder.encode(param.getName().getLocalPart(), "UTF-8");
		} catch (Exception e) {
			return param.getName().getLocalPart();
		}
	}

	/**
	 * Builds a URL-encoded string for a parameter value.
	 * 
	 * @param value  The raw parameter value.
	 * @return  The parameter value, as a URL-encoded string.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			// A null value makes encode throw, so null comes back and is later concatenated as the
			// text "null".
			return value;
		}
	}

	
	/**
	 * Builds an endpoint string, using the IN parameters, and appending them to the the static endpoint string as required.
	 * 
	 * @param callService  The call service object.
	 * @param endPoint  The raw endpoint string from the call service.
	 * @return  The endpoint URL.
	 */
	public static String buildEndPointUrl(CallService callService, String endPoint) {
        List<WsParam> inParams = callService.getInParameters();
        String targetEndPoint = null;
        
        // An empty endpoint or no IN parameters leaves the endpoint as given, apart from the space
        // escaping at the end.
        if (endPoint.length() > 0 && inParams.size() > 0) {
            // In query mode, types 0 and 1 become name=value pairs and type 2 becomes a bare path
            // value. Before each later parameter the separator is '/' for a path value, '?' for
            // the first pair after a path value, and '&' otherwise.
            if (callService.isUseQuery()) {
				String urlParams = "";
				boolean queryBuilding = true;
				for (WsParam param : inParams) {
					if (urlParams.length() > 0) {
						if (param.getParamType() < 2) {
							if (queryBuilding == false) {
								urlParams += "?";
								queryBuilding = true;
							} else {
								urlParams += "&";
							}
						} else {
							urlParams += "/";
							queryBuilding = false;
						}
					} else {
						if (param.getParamType() == 2) {
							queryBuilding = false;
						}
					}
					String ddVarVal = encodeValue(callService.getVariableValue(param.getDDVariableName()));
	                urlParams += (param.getParamType() == 2 ? ddVarVal : getParamName(param)) +
	                	(param.getParamType() < 2 ? ("=" + ddVarVal) : "");
	            }
	            
	            if (urlParams.length() > 0 && inParams.get(0).getParamType() < 2) {
	            	if (endPoint.endsWith("/")) {
	            		targetEndPoint = endPoint.substring(0, endPoint.length() - 1) + (endPoint.contains("?") ? "" : "?") + urlParams;	            		
	            	} else {
	            		targetEndPoint = endPoint + (endPoint.contains("?") ? "" : "?") + urlParams;
	            	}
	            } else if (inParams.get(0).getParamType() == 2) {
					if (endPoint.endsWith("/")) {
						targetEndPoint = endPoint + urlParams;	            		
					} else {
						targetEndPoint = endPoint + '/' + urlParams;
					}
	            } else {
	                targetEndPoint = endPoint;
	            }
            } else {
				// Without query mode, only type 1 is a name=value pair, and every other type is a
				// path value.
				String urlParams = "";
				boolean queryBuilding = false;
				for (WsParam param : inParams) {
					if (urlParams.length() > 0) {
						if (param.getParamType() != 1) {
							urlParams += "/";
							queryBuilding = false;
						} else {
							if (queryBuilding == false) {
								urlParams += "?";
								queryBuilding = true;
							} else {
								urlParams += "&";
							}
						}
					} else {
						if (param.getParamType() == 1) {
							queryBuilding = true;
						}
					}
					String ddVarVal = encodeValue(callService.getVariableValue(param.getDDVariableName()));
	                urlParams += (param.getParamType() == 1 ? getParamName(param) : ddVarVal) +
	                	(param.getParamType() == 1 ? ("=" + ddVarVal) : "");
	            }
	            
	            // A first parameter that is a path value is joined with '/'. When the first
	            // parameter is a pair, the endpoint is returned without any parameters.
	            if (urlParams.length() > 0 && inParams.get(0).getParamType() != 1) {
	            	if (endPoint.endsWith("/")) {
	            		targetEndPoint = endPoint + urlParams;	            		
	            	} else {
	            		if (inParams.get(0).getParamType() == 1) {
	    	            	if (endPoint.endsWith("/")) {
	    	            		targetEndPoint = endPoint.substring(0, endPoint.length() - 1) + (endPoint.contains("?") ? "" : "?") + urlParams;	            		
	    	            	} else {
	    	            		targetEndPoint = endPoint + (endPoint.contains("?") ? "" : "?") + urlParams;
	    	            	}
	            		} else {
		            		targetEndPoint = endPoint + '/'+ urlParams;
	            		}
	            	}
	            } else {
	                targetEndPoint = endPoint;
	            }
            }

        }
        String url = null;
        if (targetEndPoint != null) {
        	// Encoded values contain no spaces, so this only escapes spaces in the endpoint text
        	// itself.
        	url = targetEndPoint.replace(" ", "%20");
        } else {
        	url = endPoint.replace(" ", "%20");
        }
        return url;
    }
	
	/**
	 * Allows custom processing of the web service response message.
	 */
    public class AxisListener implements AxisCallback {
    	private OMElement element;
    	
    	public AxisListener(OMElement element) {
    		setElement(element);
    	}
    	
    	public void setElement(OMElement element) {
    		this.element = element;
    	}
    	
    	public OMElement getElement() {
    		return element;
    	}
    	
		/**
		 * Completion, errors and faults are ignored, and only onMessage records anything.
		 */
		@Override
		public void onComplete() {
		}

		@Override
		public void onError(Exception e) {
		}

		@Override
		public void onFault(MessageContext mc) {
		}

		@Override
		public void onMessage(MessageContext mc) {
			// The document element is stored before notify, so a thread waiting on this listener
			// sees it when woken.
			setElement(mc.getEnvelope().getBuilder().getDocumentElement());
			synchronized (AxisListener.this) {
				// notify wakes a single waiter, which must be waiting on this listener's monitor.
				AxisListener.this.notify();
			}
		}
    }
 }
