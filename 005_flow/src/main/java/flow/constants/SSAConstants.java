/*
 * Holds the program's shared constants: configuration file paths, the reporting tag, context key
 * names, UUI payload parts and hex-encoded prefixes, delimiters, a resource limit and URL scheme
 * prefixes. Nothing is computed; every member is a static final value read by name. The transfer
 * forms write the text of REPORTING_TAG as a literal rather than using this constant, so changing
 * one leaves the other unchanged.
 */
package flow.constants;

public class SSAConstants {

	/**
	 * Both configuration paths begin with "/" and sit under the same "config" folder.
	 */
	public static final String CONF_FILE_XML = "/config/attributes.xml";
	public static final String CONF_FILE_PROPERTIES = "/config/config.properties";

	public static final String REPORTING_TAG = "Oceana SSA";

	public static final String CONTEXT_AGENTID = "AgentId";
	public static final String CONTEXT_MATCHING_SERVICE = "MatchingService";
	public static final String CONTEXT_CONTEXTID = "contextId";
	public static final String CONTEXT_SCHEMA = "schema";
	public static final String CONTEXT_DATA = "data";
	public static final String CONTEXT_PERSIST = "persistToEDM";
	public static final String CONTEXT_COLLECTED_DIGITS = "CollectedDigits";

	/**
	 * "customerId" and "CustomerId" differ only in the case of the first letter, so a
	 * case-sensitive lookup treats them as two separate keys.
	 */
	public static final String CONTEXT_GET_CUSTOMERID = "customerId";
	public static final String CONTEXT_CUSTOMERID = "CustomerId"; 
	public static final String CONTEXT_ACCOUNTID = "AccountId";
	public static final String CONTEXT_GROUPID = "groupId";
	
	public static final String CONTEXT_RESOURCEMAP = "ResourceMap";
	public static final String CONTEXT_RESOURCE = "Resource";
	public static final String CONTEXT_RESOURCEID = "NativeResourceId";
	public static final String CONTEXT_RESOURCESOURCE = "SourceName";
	public static final String CONTEXT_RESOURCETYPE = "SpecifiedResourceType";

	public static final String CONTEXT_SERVICEMAP = "ServiceMap";
	public static final String CONTEXT_XFER_SERVICEMAP = "TransferServiceMap";
	public static final String CONTEXT_PARENT_WFI = "ParentInstance";
	
	public static final String CONTEXT_STRATEGY = "Strategy";

	/**
	 * The token includes its percent signs, so a replacement must match "%CATEGORY%" exactly,
	 * signs and all.
	 */
	public static final String CATEGORY_TOKEN = "%CATEGORY%";
	public static final String CATEGORY_CHANNEL = "Channel";
	public static final String ATTRIBUTE_CHANNEL = "Voice";

	public static final String WA_SERVICEMAP_TAG = "serviceMap";

	public static final String CONTEXT_DATA_CENTER = "DataCenter";
	public static final String CONTEXT_LOCALE = "Locale";

	// UUI payload parts
	public static final String UUI_FORMAT = "%s,%s,%s";
	/**
	 * Three parts joined by commas, e.g. String.format(UUI_FORMAT, UUI_CHANNEL_VOICE,
	 * UUI_NEW_CONTACT, "x") gives "VO,N,x"; fewer than three arguments makes String.format throw.
	 */
	public static final String UUI_CHANNEL_VOICE = "VO";
	public static final String UUI_NEW_CONTACT = "N";
	public static final String UUI_TRANSFER = "T";
	public static final String UUI_CALLBACK = "C";
	public static final String UUI_ESCALATION = "E";
	/**
	 * The start marker opens with ";C8," and the end marker is ";", so a payload wrapped by them
	 * begins and ends with a semicolon.
	 */
	public static final String UUI_ASAI_START = ";C8,";
	public static final String UUI_ASAI_END = ";";

	// Hex-encoded UUI prefixes
	public static final String VOICE_ENCODED_N = "2C564F2C4E";
	/**
	 * Each prefix is ten hex digits long; each WEB_ value differs from its VOICE_ counterpart only
	 * in digits three to six.
	 */
	public static final String VOICE_ENCODED_C = "2C564F2C43";
	public static final String VOICE_ENCODED_T = "2C564F2C54";
	public static final String WEB_VOICE_ENCODED_N = "2C57562C4E";
	public static final String WEB_VOICE_ENCODED_C = "2C57562C43";
	public static final String WEB_VOICE_ENCODED_T = "2C57562C54";

	public static final String CS_TOUCHPOINT = "Voice__Automation";
	
	public static final String EP_PROVIDER = "EP";

	public static final String DELIMITER_AMPERSAND = "@";
	public static final String DELIMITER_COMMA = ",";

	public static final int MAX_SPECIFIED_RESOURCES = 6;

	public static final String ANONYMOUS_CALLER="anonymous";

	/**
	 * Each prefix includes its colon, so a startsWith check against "http:" does not also match an
	 * "https:" address.
	 */
	public static final String HTTP_REGULAR = "http:";
	public static final String HTTP_SECURE = "https:";


}
