package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Email;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

/** @noextend PRIVATE API, DO NOT EXTEND THIS CLASS */
public class EmailFinder extends ResourceFinder {
    public final static String TYPE = "EMAIL";

    /**
     * the only access to the correct Email Finder
     * @param language
     * @return
     */
    public static EmailFinder getEmailFinder(String language) {
        // The cast holds because ItemFinder maps the "EMAIL" type to an EmailFinder, cached per
        // type and language.
        return (EmailFinder) ItemFinder.getFinder(TYPE, language);
    }
    
    /**
     * Load an email from the server and returns it.
     * 
     * @param name	email name to load.
     * @param language	email language.
     * @param mySession internal SCESession object.
     * @return	the loaded email or null if no such email.
     */
    public static Email load(String name, String language, SCESession mySession) {
    	Email email = null;

        // A null name returns null, and the session is then never set.
        if (name != null) {
            try {
                email = (Email)getEmailFinder(language).getInstance(name);
                // The session is attached after creation and before the email is returned.
                email.setSession(mySession);
            } catch (Exception exc) {
                // Any exception here, including one from setSession, is rethrown unchecked with
                // its cause.
                throw new SCERuntimeException("Error instantiating email", exc);
            }
        }

        return email;
	}

    /**
     * EmailFinder constructor
     * @param appLanguage
     */
    public EmailFinder(String appLanguage) {
        super(appLanguage);
    }

    /**
     * Example: "en" and "welcome" give "en.email.welcome".
     */
    protected String resolveName(String simpleName) {
		StringBuilder className = new StringBuilder(100);
		
        className.append(appLanguage);
        className.append(".");
        className.append("email");
        className.append(".");
        className.append(simpleName);

        return className.toString();
    }

    /**
     * Example: "en" and "welcome" give "/data/en/email/welcome", the folder AttachmentFinder also
     * uses.
     */
    public String resolveResourceName(String simpleName) {
        StringBuilder itemName = new StringBuilder(100);
        
        itemName.append("/");
        itemName.append("data");
        itemName.append("/");
        itemName.append(appLanguage);
        itemName.append("/");
        itemName.append("email");
        itemName.append("/");
        itemName.append(simpleName);

        return itemName.toString();
    }
}
