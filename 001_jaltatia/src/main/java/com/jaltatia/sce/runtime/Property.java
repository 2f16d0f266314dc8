package com.jaltatia.sce.runtime;

/**
 * The Property class represents element <a href=
 * "http://www.w3.org/TR/voicexml20/#dml2.3">property</a>.
 * The element is used to set platform and resource specific initialization properties prior to the beginning of a
 * session through an implementation specific interface, typically an API. 
 * A property declaration consists of an attribute-value
 * pair. When defining the namespace of the property, the Voice Browser MUST only consider the root document. Any <property>
 * elements that occur in subdocuments (for example, in an external script), MUST be ignored: this is for security reasons.
 * 
 * @see Record
 * 
 */
public class Property implements IGenerator
{
	
	public final static String EP_AACC_FIXED_SIPHEADER_VALUE = "P-Intrinsics=";
	private final static String EP_AACC_FIXED_SIPHEADER="JALTATIA_SIPHEADER.session.connection.protocol.sip.referto.header[0]";

	String name;		// The name, as defined in DD.
	String value;		// The value, as specified in the DD.
	/**
	 * Stays false unless the four-argument constructor or the setter is used.
	 */
	boolean hexEncodeValue;
	boolean isVariable;
	/**
	 * Create a Property object that can be used for output generation.
	 * @param name The name, as defined in DD.
	 * @param value The value, as specified in the DD.
	 */
	public Property( String name, String value) 
	{
		this(name, value, false);
	}
	/**
	 * Create a Property object that can be used for output generation.
	 * @param name The name, as defined in DD.
	 * @param value The value, as specified in the DD.
	 * @param isVariable - whether the Property is a Variable: so separate token delimeter
	 */
	public Property( String name, String value, boolean isVariable) 
	{
		this.name = name;
		this.value = value;
		this.isVariable = isVariable;
	}
	
	/**
	 * Create a Property object that can be used for output generation.
	 * @param name The name, as defined in DD.
	 * @param value The value, as specified in the DD.
	 * @param isVariable - whether the Property is a Variable: so separate token delimeter
	 * @param hexEncodeValue - whether the Property value needs to be encoded into hexadecimal
	 */
	public Property( String name, String value, boolean isVariable, boolean hexEncodeValue) 
	{
		this(name, value, isVariable);
		this.hexEncodeValue = hexEncodeValue;
	}
	
	public void generate( IOutputGenerator generator ) {
		// Only a property named private with value true, both matched case-insensitively, triggers
		// privacy handling, and only while the runtime property forcevxmldisplayonsecure is off.
		if ( name.equalsIgnoreCase("private") && value.equalsIgnoreCase("true") ) {
			if (!generator.getMySession().getRuntimePropertyEnabled("forcevxmldisplayonsecure")) {
				// Skip utterances for breadcrumbs and disable tracing for privacy
				generator.getMySession().setProperty("___sageskiputteranceforbreadcrumbs","___sageskiputteranceforbreadcrumbs");
				// Each trace is disabled only if it is currently on, and a session property
				// records which one was turned off.
				if (generator.getMySession().isAppTraceEnabled()){
					generator.getMySession().disableTraceForPrivacy("localapptrace");
					generator.getMySession().setProperty("localapptrace","localapptrace");
				}				
				if (generator.getMySession().isDDTraceEnabled()) {
					generator.getMySession().getTraceOutput().writeln(1, "*** VXML output skipped due to privacy ***");
					generator.getMySession().disableTraceForPrivacy("localddtrace");
					generator.getMySession().setProperty("localddtrace","localddtrace");
				}
			}
		}
		// Privacy handling never suppresses the property itself. Begin and end are emitted in
		// every case.
		generator.propertyBegin( this );
		generator.propertyEnd( this );
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}	
	
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * @return the variable
	 */
	public boolean isVariable() {
		return isVariable;
	}
	/**
	 * @param isVariable set whether this Property is a variable
	 */
	public void setVariable(boolean isVariable) {
		this.isVariable = isVariable;
	}
	
	/**
	 * @return the hexEncodeValue
	 */
	public boolean isHexEncodeValue() {
		return hexEncodeValue;
	}
	/**
	 * @param hexEncodeValue set whether this Property's value is already hex encoded or not
	 */
	public void setHexEncodeValue(boolean hexEncodeValue) {
		this.hexEncodeValue = hexEncodeValue;
	}
	
	/**
	 * Tests the argument, not this property's value. It is true only when the name is the fixed
	 * SIP header name and the argument starts with "P-Intrinsics=".
	 */
	public boolean isEPAACCHeader(String value) {
		if ((getName().equals(EP_AACC_FIXED_SIPHEADER)) && 
				(value.indexOf(EP_AACC_FIXED_SIPHEADER_VALUE)==0))
			return true;
		else
			return false;
	}
	
	/**
	 * Strips the prefix only for that header, so "P-Intrinsics=abc" gives "abc". Any other value
	 * is returned unchanged.
	 */
	public String getEPAACCHeaderValue(String value) {
		if (isEPAACCHeader(value))
		{
			value = value.substring(EP_AACC_FIXED_SIPHEADER_VALUE.length());
		}
		return value;
	}
	
}
