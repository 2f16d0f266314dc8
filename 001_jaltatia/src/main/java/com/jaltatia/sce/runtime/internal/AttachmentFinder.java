package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Email;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

/** @noextend PRIVATE API, DO NOT EXTEND THIS CLASS */
public class AttachmentFinder extends ResourceFinder {
	public final static String TYPE = "ATTACHMENT";

    /**
     * the only access to the correct Attachment Finder
     * @param language
     * @return
     */
    public static AttachmentFinder getAttachmentFinder(String language) {
        // The cast holds because ItemFinder maps the "ATTACHMENT" type to an AttachmentFinder,
        // cached per type and language.
        return (AttachmentFinder) ItemFinder.getFinder(TYPE, language);
    }
    
    /**
     * Load an attachment from the server and returns it.
     * 
     * @param name	attachment name to load.
     * @param language	attachment language.
     * @return	the loaded attachment or null if no such attachment.
     */
    public static Email.EmailAttachment load(String name, String language) {
        Email.EmailAttachment attachment = null;

        // A null name returns null without looking up the finder.
        if (name != null) {
            try {
            	attachment = (Email.EmailAttachment)getAttachmentFinder(language).getInstance(name);
            } catch (Exception exc) {
            	// Any failure, including a failed cast, is rethrown unchecked with the cause kept.
            	throw new SCERuntimeException("Error instantiating attachment", exc);
            }
        }

        return attachment;
	}

	/**
	 * AttachmentFinder constructor
	 * @param appLanguage
	 */
	public AttachmentFinder(String appLanguage) {
		super(appLanguage);
	}

    /**
     * Example: language "en" and name "a.pdf" give "/data/en/email/a.pdf", the same folder emails
     * use.
     */
    public String resolveResourceName(String simpleName) {
		StringBuilder itemName = new StringBuilder(100);

		itemName.append("/data");
		itemName.append("/");
		itemName.append(appLanguage);
		itemName.append("/");
		itemName.append("email");
		itemName.append("/");
		itemName.append(simpleName);
		
		return itemName.toString();
	}
	
    /**
     * Example: "en" and "a" give the dotted name "en.email.a".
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
}
