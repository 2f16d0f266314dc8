package com.jaltatia.vp.admin.variables.runtime;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the meta information associated with an administered parameter. <p>
 * The following XML represents this meta data:
 * 
 * Example:
 * <pre>
 *	&lt;PageletField> 
 *		&lt;FieldOrderID>1&lt;/FieldOrderID> 
 *		&lt;FieldName>PauseBetweenLoops&lt;/FieldName> 
 *		&lt;FieldDisplayName>Pause between loops&lt;/FieldDisplayName> 
 *		&lt;FieldType>Integer&lt;/FieldType> 
 *		&lt;FieldValidation>
 *			&lt;IntegerMinMaxValidation>&lt;Min>0&lt;/Min>&lt;Max>1000&lt;/Max>&lt;/IntegerMinMaxValidation>
 *		&lt;/FieldValidation> 
 *		&lt;FieldDefaultValue>200&lt;/FieldDefaultValue>
 *		&lt;FieldAccessLevel>R&lt;/FieldAccessLevel>
 *		&lt;FieldDescription>There is a pause between each loop through the list of numbers. Put a value in milliseconds (ms).&lt;/FieldDescription>
 *	&lt;/PageletField>
 *	
 *	&lt;PageletField>
 *		&lt;FieldOrderID>4&lt;/FieldOrderID>
 *		&lt;FieldName>NumberList&lt;/FieldName>
 *		&lt;FieldDisplayName>Telephone numbers&lt;/FieldDisplayName>
 *		&lt;FieldType>List&lt;/FieldType>
 *		&lt;FieldValidation>
 *			&lt;ListValidation>
 *			&lt;ValueType>String&lt;/ValueType>
 *			&lt;Min>3&lt;/Min>
 *			&lt;Max>63&lt;/Max>
 *			&lt;DateFormat>DateFormat%20mm/dd/yyyy&lt;/DateFormat>
 *			&lt;TimeFormat>TimeFormat%20HH:MM:SS&lt;/TimeFormat>
 *			&lt;FileExtensions>FileExtensions%20wav,%20gsm&lt;/FileExtensions>
 *		&lt;/ListValidation>
 *		&lt;/FieldValidation>
 *		&lt;FieldDefaultValue>&lt;/FieldDefaultValue>
 *		&lt;FieldAccessLevel>R&lt;/FieldAccessLevel>
 *		&lt;FieldDescription>Censor personal or confidential information such as financial or credit card numbers and pass codes.&lt;/FieldDescription>
 *	&lt;/PageletField>
 *	</pre>
 *	
 */
public class ParameterMetaInfo {
	/**
	 * Keys for getValidationParamValue. They must equal the child element names inside the
	 * validation element, for example "Min" and "Max".
	 */
	public static String VALIDATE_PROP_MIN="Min";
	public static String VALIDATE_PROP_MAX="Max";
	public static String VALIDATE_PROP_DATEFORMAT="DateFormat";
	public static String VALIDATE_PROP_TIMEFORMAT="TimeFormat";
	public static String VALIDATE_PROP_EXTENSION="FileExtensions";

    private String name;
    private String defaultValue;
    private ValidationType type;
    /**
     * Maps each child element name of the first validation element to its text. It stays empty
     * when FieldValidation is absent or has no element child.
     */
    private Map<String, String> validationProps = new HashMap<String, String>();
    
    /**
     * Based off the XML below, it reads the name, default value, type, and validation properties
     * 
	 * <PageletField>
     *		&lt;FieldOrderID>1&lt;/FieldOrderID>
     *		&lt;FieldName>PauseBetweenLoops&lt;/FieldName>
     *		&lt;FieldDisplayName>Pause between loops&lt;/FieldDisplayName>
     *		&lt;FieldType>Integer&lt;/FieldType>
     *		&lt;FieldValidation><IntegerMinMaxValidation>&lt;Min>0&lt;/Min>&lt;Max>1000&lt;/Max>&lt;/IntegerMinMaxValidation>&lt;/FieldValidation>
     *		&lt;FieldDefaultValue>200&lt;/FieldDefaultValue>
     *		&lt;FieldAccessLevel>R&lt;/FieldAccessLevel>
     *		&lt;FieldDescription>There is a pause between
     *			each loop through the list of numbers. Put a value in
     *			milliseconds (ms).</FieldDescription>
     *	 </PageletField>
     * @param node The parsed XML for a single pagelet field.
     */
    public ParameterMetaInfo (Node node){
    	
    	// Children are matched by name in document order, so a repeated element overwrites an
    	// earlier one. Unmatched elements such as FieldOrderID are skipped. A missing element
    	// leaves its field null.
    	NodeList nodeList = node.getChildNodes();
    	for (int i=0;i<nodeList.getLength();i++) {
    		String nodeName = nodeList.item(i).getNodeName();
    		if (nodeName.equals(IAdminVariableInfo.FIELD_DEFAULTVALUE)){
    			this.defaultValue = getText(nodeList.item(i));
    		}
    		if (nodeName.equals(IAdminVariableInfo.FIELD_NAME)){
    			this.name = getText(nodeList.item(i));
    		}
    		if (nodeName.equals(IAdminVariableInfo.FIELD_TYPE)){
    			String typeString = getText(nodeList.item(i));
    			// Unknown or empty type text gives null from the lookup, so getType can return
    			// null.
    			this.type = ValidationType.getValidationType(typeString);
    		}
    		if (nodeName.equals(IAdminVariableInfo.FIELD_VALIDATION)){
    			this.parseValidation(nodeList.item(i));
    		}
    	}   	
    }
    
    /**
     * @return The value for the admin parameter.
     */
    public String getDefaultValue(){
    	return defaultValue;
    }
    
    /**
     * @return The name of the admin parameter.
     */
    public String getName(){
    	return this.name;
    }
    
    /**
     * Returns the elements TEXT node information or an empty string if it is not found.
     * 
     * @param node The node to stop searching for element contents.
     * @return The String data for the selected element.
     */
    private String getText(Node node){
    	NodeList children = node.getChildNodes();
    	for (int i=0;i<children.getLength();i++){
    		// Type 3 is Node.TEXT_NODE. Only the first text child is returned, so CDATA content is
    		// skipped and text split by a comment is cut short. An element with no text child,
    		// such as an empty FieldDefaultValue, yields "".
    		if (children.item(i).getNodeType()==3){
    			return children.item(i).getNodeValue();
    		}
    	}
    	return "";
    }
    
    /**
     * In indented XML, whitespace text nodes come before the validation element, so non-elements
     * are skipped. Only the first element is read; any later siblings are ignored.
     */
    private void parseValidation(Node node) {
    	//Get the validation element (e.g. IntegerMinMaxValidation)
    	Node validation = node.getFirstChild();
    	while (validation != null && validation.getNodeType() != Node.ELEMENT_NODE) {
    		validation = validation.getNextSibling();
    	}
    	if (validation == null) {
    		return;
    	}
    	//Process child elements within the validation XML.
    	NodeList params = validation.getChildNodes();
    	
    	for (int i=0;i<params.getLength();i++) {
    		// Only element children are kept. "<Min>0</Min>" stores "Min" with the value "0", and
    		// a repeated name keeps the last value.
    		if (params.item(i).getNodeType()==Node.ELEMENT_NODE) {
    			String paramName = params.item(i).getNodeName();
    			String paramValue = getText(params.item(i));
    			this.validationProps.put(paramName,paramValue);
    		}
    	}
    }
    
    public ValidationType getType() {
    	return type;
    }
    
    /**
     * Returns null when the property did not appear in the XML.
     */
    public String getValidationParamValue(String name) {
    	return validationProps.get(name);
    }
}
