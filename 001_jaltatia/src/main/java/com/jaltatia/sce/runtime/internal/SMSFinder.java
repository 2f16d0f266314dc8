package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.SMS;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

/** @noextend PRIVATE API, DO NOT EXTEND THIS CLASS */
public class SMSFinder extends ResourceFinder {
	public final static String TYPE = "SMS";

    /**
     * the only access to the correct SMS Finder
     * @param language
     * @return
     */
    public static SMSFinder getSMSFinder(String language) {
        // The cast holds because ItemFinder maps "SMS" to an SMSFinder.
        return (SMSFinder) ItemFinder.getFinder(TYPE, language);
    }
    
    /**
     * Load an SMS from the server and returns it.
     * 
     * @param name SMS name to load.
     * @param language SMS language.
     * @param mySession internal SCESession object.
     * @return	the loaded SMS or null if no such SMS.
     */
    public static SMS load(String name, String language, SCESession mySession) {
       SMS sms = null;

        // A null name returns null, and the session is then never set.
        if (name != null) {
            try {
                sms = (SMS)getSMSFinder(language).getInstance(name);
                // The session is attached after creation and before the SMS is returned.
                sms.setSession(mySession);
            } catch (Exception exc) {
            	// Any exception here, including one from setSession, is rethrown unchecked with
            	// its cause.
            	throw new SCERuntimeException("Error instantiating SMS", exc);
            }
        }

        return sms;
	}

	/**
	 * SMSFinder constructor
	 * @param appLanguage
	 */
	public SMSFinder(String appLanguage) {
		super(appLanguage);
	}
	
    /**
     * Example: "en" and "notice" give "en.sms.notice".
     */
    protected String resolveName(String simpleName) {
		StringBuilder className = new StringBuilder(100);
		
        className.append(appLanguage);
        className.append(".");
        className.append("sms");
        className.append(".");
        className.append(simpleName);

        return className.toString();
    }
    
    /**
     * Example: "en" and "notice" give "/data/en/sms/notice".
     */
    public String resolveResourceName(String simpleName) {
        StringBuilder itemName = new StringBuilder(100);
        
        itemName.append("/");
        itemName.append("data");
        itemName.append("/");
        itemName.append(appLanguage);
        itemName.append("/");
        itemName.append("sms");
        itemName.append("/");
        itemName.append(simpleName);

        return itemName.toString();
    }
}
