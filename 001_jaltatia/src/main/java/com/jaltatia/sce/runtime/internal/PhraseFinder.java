package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Phrase;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

/** @noextend PRIVATE API, DO NOT EXTEND THIS CLASS */
public class PhraseFinder extends ResourceFinder{
    public final static String TYPE = "PHRASE";

    /**
     * the only access to the correct Phrase Finder
     * @param language
     * @return
     */
	public static PhraseFinder getPhraseFinder(String language){
		// The cast holds because ItemFinder maps "PHRASE" to a PhraseFinder.
		return (PhraseFinder)ItemFinder.getFinder(TYPE, language);
	}
    
	/**
	 * Load a phrase from the server and returns it.
	 * 
	 * @param	name Phrase name.
	 * @param	language Phrase language.
	 * 
	 * @return	the new Phrase object.
	 */
    public static Phrase load(String name, String language) {
        Phrase phrase = null;

        // A null name returns null.
        if (name != null) {
            try {
                phrase = (Phrase)getPhraseFinder(language).getInstance(name);
                // The phrase is given the requested language after creation.
                phrase.setLanguage(language);
            } catch (Exception exc) {
            	// Any failure, including one from setLanguage, is rethrown unchecked with its
            	// cause.
            	throw new SCERuntimeException("Error instantiating phrase", exc);
            }

        }

        return phrase;
    }
    
	/**
	 * PhraseFinder constructor.
	 * @param appLanguage
	 */
    public PhraseFinder(String appLanguage) {
        super(appLanguage);
    }
    
    /**
     * Example: "en" and "hello" give "en.phrases.hello".
     */
    protected String resolveName(String simpleName) {
		StringBuilder className = new StringBuilder(100);

        className.append(appLanguage);
        className.append(".");
        className.append("phrases");
        className.append(".");
        className.append(simpleName);

		return className.toString();
    }
    
    /**
     * Example: "en" and "hello" give "/data/en/phrases/hello".
     */
    public String resolveResourceName(String simpleName) {
		StringBuilder itemName = new StringBuilder(100);
		
        itemName.append("/data");    
		itemName.append("/");        
		itemName.append(appLanguage);
		itemName.append("/");        
		itemName.append("phrases");
		itemName.append("/");        
		itemName.append(simpleName);
        
		return itemName.toString();
    }
}
