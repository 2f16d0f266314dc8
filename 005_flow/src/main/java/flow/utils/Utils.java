package flow.utils;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MetricsResponse;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.ServiceMetrics;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.thoughtworks.xstream.XStream;

import flow.pojo.Attribute;
import flow.pojo.AttributeValue;
import flow.pojo.SelfService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Utility library.
 */
public class Utils {
	
	/**
	 * Gets the properties file. It should contain the application properties defined by the user
	 * @param servletContext the servlet context
	 * @param session the SCESession
	 * @return a java.util.Properties object containing the application properties file
	 */
	public static Properties getPropertiesFile(ServletContext servletContext, SCESession session) throws IOException {
		Properties properties = new Properties();
		InputStream ras = null;
		try {
			// If the resource is absent, getResourceAsStream returns null. load then throws
			// NullPointerException, which the IOException handler below does not log.
			ras = servletContext.getResourceAsStream("/config/config.properties");
			properties.load(ras);
		} catch (IOException e) {
			Utils.logInfo("Error loading properties file (/config/config.properties): " + e.getMessage(), session );
			// Rethrown after logging so the caller still sees the failure.
			throw e;
		} finally {
			// Close errors are ignored because the properties have already been read by this
			// point.
			if(ras != null) {
				try {
					ras.close();
				} catch (IOException e) {
				}
			}
		}
		return properties;
	}
	
	/**
	 * Gets the application configuration data from the given XML file
	 * 
	 * @param servletContext the servlet context
	 * @param session the SCESession
	 * @return a SelfService object containing all configuration data
	 * @throws FileNotFoundException if the XML file can't be found
	 */
	public static SelfService getConfigurationData(ServletContext servletContext, SCESession session) throws FileNotFoundException {
		SelfService result = null;
		
		XStream xstream = new XStream();
		// Aliases must match the element names in attributes.xml; changing one breaks parsing of
		// existing files.
		xstream.alias( "selfservice", SelfService.class );
		xstream.alias( "attribute", Attribute.class );
		xstream.alias( "value", AttributeValue.class );
		// XStream only builds types allowed here, so every aliased class must stay inside
		// flow.pojo.
		xstream.allowTypesByWildcard( new String[] { "flow.pojo.*" } );

		// getFile returns null both for a missing resource and for a lookup exception, so both end
		// up as FileNotFoundException.
		URL url = getFile(servletContext, session);
		if(url == null) {
			throw new FileNotFoundException("Error loading XML file (/config/attributes.xml)");
		}
		Object fromXML = xstream.fromXML(url);
		// Throws ClassCastException if the root element maps to a type other than SelfService.
		result = (SelfService) fromXML;	
		logInfo("Loaded Self Service configuration successfully", session);

		return result;
	}
	
	/**
	 * Locates the configuration file in the application directory
	 * 
	 * @param servletContext the servlet context
	 * @param session the SCESession
	 * @return a java.net.URL object pointing to the configuration file, or null if it can't be loaded
	 */
	protected static URL getFile(ServletContext servletContext, SCESession session) {
		URL url = null;
		try {
			url = servletContext.getResource("/config/attributes.xml");
		} catch( Exception e ) {
			logInfo("Error loading XML file (/config/attributes.xml): " + e.getMessage(), session);
	    }
		return url;
	}
	
	/**
	 * Sets the value of a session variable field
	 * 
	 * @param varName the variable name
	 * @param value the new variable field value
	 * @param session the SCESession
	 */
	public static void setVariableField(String varName, Object value, SCESession session) {
		session.getVariableField(varName).setValue(value);
	}
	
	/**
	 * Sets the value of a field of a complex session variable
	 * 
	 * @param varName the variable name
	 * @param fieldName the variable field name
	 * @param value the new variable field value
	 * @param session the SCESession
	 */
	public static void setVariableField(String varName, String fieldName, Object value, SCESession session) {
		session.getVariable(varName).getComplexVariable().getField(fieldName).setValue(value);
	}
	
	/**
	 * Gets the value of a session variable field
	 * 
	 * @param varName the variable name
	 * @param session the SCESession
	 * @return returns the value of the variable field
	 */
	public static Object getVariableField(String varName, SCESession session) {
		return session.getVariableField(varName).getObjectValue();
	}
	/**
	 * Gets the value of a field of a complex session variable
	 * 
	 * @param varName the variable name
	 * @param fieldName the variable field name
	 * @param session the SCESession
	 * @return returns the value of the variable field
	 */
	public static String getVariableField(String varName, String fieldName, SCESession session) {
		return session.getVariable(varName).getComplexVariable().getField(fieldName).getStringValue();
	}
	
	/**
	 * Generates a string representing the given Map key value pairs in the format:
	 * <pre>
	 * key1:value1;key2:value2
	 * </pre>
	 * @param map the map
	 * @return the resulting String
	 */
	public static String generateKeyValueString(Map<String, String> map) {
		StringBuilder result = new StringBuilder();
	    // Pairs follow the map's iteration order, which a LinkedHashMap keeps as insertion order.
	    // Keys and values are not escaped. Example: {a=1, b=2} gives "a:1;b:2".
	    for( Map.Entry<String, String> entry : map.entrySet() ) {
	        result.append(entry.getKey());
	        result.append(":");
	        result.append(entry.getValue());
	        result.append(";");
	    }
	    // Drops the trailing ";". An empty map gives "", and the guard keeps deleteCharAt off an
	    // empty builder.
	    if( result.length() > 0 )
	    	result.deleteCharAt(result.length()-1);
	    
	    return result.toString();
	}
	
	/**
	 * Logs a message to the trace output via the SCESession
	 * @param info the message
	 * @param mySession the SCESession
	 */
	public static void logInfo(String info, SCESession mySession) {
		mySession.getTraceOutput().writeln(1, info);
	}
	
	/**
	 * Logs an error message to the trace output via the SCESession
	 * @param info the error message
	 * @param mySession the SCESession
	 */
	public static void logError(String info, SCESession mySession) {
		mySession.getTraceOutput().writeln(4, info);
	}
	
	/**
	 * Gets a unique contact identifier
	 * 
	 * @param mySession the SCESession
	 * @return returns the UCID, AVP Session ID or a random UUID
	 */
	public static String getContactID(SCESession mySession) {
		// Precedence is UCID, then session ID, then a random UUID, so the result is never empty.
		String strContactId = new String("");

		// try UCID
		String ucid = mySession.getVariable("session").getComplexVariable().getField("ucid").getStringValue();
		// "undefined" counts as missing for the UCID only, not for the session ID.
		if ((ucid != null) && (!("".equals(ucid))) && (!("undefined".equals(ucid)))) {
			Utils.logInfo( "Contact GUID = UCID [" + ucid + "]", mySession );
			strContactId = ucid;
		} else {
			// try AVP Session ID
			String avpSessionId = mySession.getVariable("session").getComplexVariable().getField("sessionid").getStringValue();
			if ((avpSessionId != null) && (!("".equals(avpSessionId)))) {
				Utils.logInfo( "Contact GUID = AVP Session ID [" + avpSessionId + "]", mySession );
				strContactId = avpSessionId;
			} else {
				// use random UUID
				String uuid = UUID.randomUUID().toString();
				Utils.logInfo( "Contact GUID = Random UUID [" + uuid + "]", mySession );
				strContactId = uuid;
			}
		}

		return strContactId;
	}
	
	/**
	 * Generates a MetricsResponse object from a JSON string
	 * 
	 * @param response the JSON string
	 * @param session the SCESession
	 * @return the generated MetricsResponse object
	 */
	public static MetricsResponse extractMetricsResponse(String response, SCESession session) throws IOException {
		MetricsResponse node = null;

		try {			
			JsonParser parser = new MappingJsonFactory().createJsonParser(response);
  	       	node = parser.readValueAs(MetricsResponse.class);

  	    } catch (JsonParseException e) {
  	    	Utils.logError("Parse Error occurred extracting MetricsResponse object: " + e.getMessage(), session);
  	    	throw e;
		} catch (IOException e) {
  	    	Utils.logError("IO Error occurred extracting MetricsResponse object: " + e.getMessage(), session);
  	    	throw e;
		}

		return node;
	}

	/**
	 * Converts a JSON string to a Map of <Integer, Service> that represents
	 * the Service Map
	 * 
	 * @param jsonServiceMap the JSON string representing the Service Map
	 * @param session the SCESession
	 * @return the resulting Map of <Integer, Service> containing the Service Map
	 */
	public static Map<Integer, Service> convertStringToServiceMap(String jsonServiceMap, SCESession session) {

		// Blank input or a parse failure returns this empty map. Failures are only logged.
		Map<Integer, Service> services = new LinkedHashMap<Integer, Service>();

		ObjectMapper mapper = new ObjectMapper();

		if (!Utils.isStringBlank(jsonServiceMap)) {
			try {
				// JSON object keys are converted to Integer, so any non-numeric key fails the
				// whole parse.
				services = mapper.readValue(jsonServiceMap, new TypeReference<LinkedHashMap<Integer, Service>>() { });
			} catch (Exception e) {
				String errorMessage = "Error generating ServiceMap from string " + jsonServiceMap;
				Utils.logInfo(errorMessage + ": " + e.getMessage(), session);
			}
		}
		return services;
	}

	/**
	 * Converts a JSON string to a Map of <Integer, ServiceMetrics> that represents
	 * the Service Metrics map
	 * 
	 * @param jsonServiceMetricsMap the JSON string representing the Service Metrics map
	 * @param session the SCESession
	 * @return the resulting Map of <Integer, ServiceMetrics> containing the Service Metrics map
	 */
	public static Map<Integer, ServiceMetrics> convertStringToServiceMetricsMap(String jsonServiceMetricsMap, SCESession session) {

		Map<Integer, ServiceMetrics> serviceMetrics = new LinkedHashMap<Integer, ServiceMetrics>();

		ObjectMapper mapper = new ObjectMapper();
		JSONObject jsonMapObj = null;

		if (!Utils.isStringBlank(jsonServiceMetricsMap)) {
			try {
				// pre-parse the string to extract the serviceMap attribute value
				jsonMapObj = new JSONObject(jsonServiceMetricsMap);
				// The nested map is read from the "serviceMap" member and parsed on its own. A
				// missing member throws, which leaves the map empty.
				String serviceMetricsMapValue = jsonMapObj.getString("serviceMap");

				serviceMetrics = mapper.readValue(serviceMetricsMapValue, new TypeReference<LinkedHashMap<Integer, ServiceMetrics>>() { });
			} catch (Exception e) {
				String errorMessage = "Error generating ServiceMetricsMap from string " + jsonServiceMetricsMap;
				Utils.logInfo(errorMessage + ": " + e.getMessage(), session);
			}
		}
		return serviceMetrics;
	}

	/**
	 * Checks if a string is null or empty
	 * @param inputString the string to check
	 * @return true if the string is null or empty, false otherwise
	 */	
	public static boolean isStringBlank(String inputString) {
		// A whitespace-only string is not treated as blank.
		if(inputString == null || inputString.isEmpty()) 
			return true;

		return false;
    }
	
	/**
	 * Checks if a string contains only digits
	 * @param inputString the string to check
	 * @return true if the string contains only digits, false otherwise
	 */	
    public static boolean isNumber(String inputString) {
        // An empty string returns true and null throws. Character.isDigit also accepts non-ASCII
        // digits.
        for (int i = 0; i < inputString.length(); i++) {
        	if (!Character.isDigit(inputString.charAt(i)))
        		return false;
        }
        return true;
    }

    /**
     * Parses the user data UUI looking for ASAI UUI and parse the contact attributes
     * 
     * @param encodedUUI the encoded User Data UUI
     * @param mySession the SCESession
     * @return the Context ID
     */
	public static String parseUserData(String encodedUUI, SCESession mySession){
		
		String contextId = "";
		//Default to certain channel
		String channel = "VO";
		try {
		// The hex segment runs from ";C8," to the next ";". With no closing ";", end is -1,
		// substring throws, and the catch returns "".
		int start = encodedUUI.indexOf(";C8,");
		int end = encodedUUI.indexOf(";", (start + ";C8,".length()));
		
		if( start < 0 ) {
		    // no ASAI UUI present
		    return contextId;
		}
		
		String encodedASAIUUI = encodedUUI.substring(start + ";C8,".length(), end);
		StringBuilder decodedASAIUUI = new StringBuilder(); 
		
		// decode each pair of hex digits into a character
		for( int i = 0; i < encodedASAIUUI.length(); i += 2 ) {
		    String str = encodedASAIUUI.substring(i, i + 2);
		    decodedASAIUUI.append( (char) Integer.parseInt(str, 16) );
		}
		
		mySession.getTraceOutput().writeln(2, "Decoded ASAI UUI: "+decodedASAIUUI.toString());
		if (decodedASAIUUI != null && decodedASAIUUI.length() > 0)
		{
			//user UUID is delimited by ','
			//example value: VO_abcdefgh-12345678,VO
			start = 0;
			// The context ID is the text before the first ",". With no ",", substring(0, -1)
			// throws and "" is returned.
			end = decodedASAIUUI.indexOf(",");
			contextId = decodedASAIUUI.substring(start, end);
			// contextId is already set before this line runs. If fewer than two characters follow
			// the ",", the catch still returns that context ID.
			channel = decodedASAIUUI.substring((end+1), (end +1 + 2));
			mySession.getTraceOutput().writeln(2, String.format("ContextID and Channel: %s::%s", contextId, channel));

		}
		
		return contextId;
		} catch (Exception e) {
			// Parse failures are logged and not rethrown. The method returns whatever contextId
			// held at the point of failure.
			mySession.getTraceOutput().writeln(4, String.format("Error parsing the UUI; unable to extract context id"));
		}
		
		return contextId;
	}
	
    /**
     * Updates the ASAI header to set the attributes that cause transfer after a complete
     * @param encodedUUI the encoded User Data UUI
     * @param mySession the SCESession
     * @return the updated encoded user data UUI
     */
	public static String updateForTransfer(String encodedUUI, SCESession mySession){
		
		// set the transfer flag for the first encoded header pattern
		String transferUUI = encodedUUI.replaceAll("2C564F2C4E", "2C564F2C54");
		// set the transfer flag for the second encoded header pattern
		transferUUI = transferUUI.replaceAll("2C57562C4E", "2C57562C54");

		
		return transferUUI;
	}

}
