package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.SMSFinder;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 *  Describes the attributes required for the sms type and sms files.
 */
@SuppressWarnings("serial")
public class SMSInfo extends PromptElement implements IGenerator {
    private String sms;
    private int smsType;
    
    public static final int SMS_ELEMENT = 1;
    public static final int SMS_VARIABLE = 2;
    
    public SMSInfo( int smsType, String sms) {
        // The file name is kept both here and in the parent element.
        super(14, sms);
        this.sms = sms;
        this.smsType = smsType;
    }
    
    /**
     * Get the name of the sms file
     * @return sms file name
     */
    public final java.lang.String getSMSFilename()
    {
        return sms;
    }
    
    /**
     * Gets the sms type attribute. Possible values are 
     * <ul>
     *   <li>SMS_ELEMENT; sms specified as a compile-time filename</li>
     *   <li>SMS_VARIABLE; sms specified as a variable context shared variable field</li>
     * </ul>
     *
     * @return int sms type
     */
    public final int getSMSType() {
       return smsType;
    }
    
    /**
     * Sets the sms file name attribute
     *
     * @param smsFilename - An sms file name.
     */
    public final void setSMSFilename (java.lang.String smsFilename) {
        sms = smsFilename;
    }
    
    /**
     * Sets the sms type attribute
     *
     * @param smsType
     */
    public final void setSMSType (int smsType) {
        this.smsType = smsType;
    }
    
    /**
     * Hook method.
     * @param smsURL URL of the SMS.
     * @return the URL to use
     */
    public String hookGetSMSURL (String smsURL) {
    	// The default implementation returns the URL unchanged.
    	return smsURL;
    }

    /**
     * Returns the Java object representing the given sms file
     * 
     * @return the SMS object
     * @throws SCERuntimeException if the class cannot be loaded
     */
    public SMS getSMSObject () {

        SMS sms ;
        String eName = getSMSFilename();
        
        // For SMS_VARIABLE the stored name is a variable name, and its string value becomes the
        // file to load.
        if (smsType == SMS_VARIABLE) {
        	IVariableField variable= mySession.getVariableField(new VariableName(eName));
            eName = variable.getStringValue();
        }
 
        try {
        	// The first load stores the session's current language on this element, and later
        	// loads reuse it.
        	if (this.getLanguage() == null) {
        		this.setLanguage (mySession.getCurrentLanguage());
        	}

            sms = SMSFinder.load(eName, this.getLanguage(), mySession);

        } catch (Exception e) {
            throw new SCERuntimeException("Error instantiating sms:" + eName, e);
        }
        // The loaded SMS is updated against the session before it is returned.
        sms.updateSMS(mySession);
        return sms;
    }

  
    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.IGenerator#generate(com.jaltatia.sce.runtime.IOutputGenerator)
     */
    public void generate(IOutputGenerator generator) {
        generator.smsBegin(this);
    }

}
