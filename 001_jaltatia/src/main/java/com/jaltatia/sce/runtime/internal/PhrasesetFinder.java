package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Phraseset;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

/** @noextend PRIVATE API, DO NOT EXTEND THIS CLASS */
public class PhrasesetFinder extends ResourceFinder {
    public final static String TYPE = "PHRASESET";

    /**
     * the only access to the correct Phraseset Finder
     * @param language
     * @return
     */
	public static PhrasesetFinder getPhrasesetFinder(String language){
		// The cast holds because ItemFinder maps "PHRASESET" to a PhrasesetFinder.
		return (PhrasesetFinder)ItemFinder.getFinder(TYPE, language);
	}
    
	/**
	 * Load a phraseset from the server and returns it.
	 * 
	 * @param	name Phraseset name.
	 * @param	language Phraseset language.
	 * 
	 * @return	the new Phraseset object.
	 */
    public static Phraseset load(String name, String language) {
        Phraseset phraseset = null;

        // A null name returns null.
        if (name != null) {
            try {
                phraseset = (Phraseset)getPhrasesetFinder(language).getInstance(name);
                // The phraseset is given the requested language after creation.
                phraseset.setLanguage(language);
            } catch (Exception exc) {
            	// Any failure, including one from setLanguage, is rethrown unchecked with its
            	// cause.
            	throw new SCERuntimeException("Error instantiating phraseset", exc);
            }
        }

        return phraseset;
    }
    
    /**
     * PhrasesetFinder constructor.
     * @param appLanguage
     */
    public PhrasesetFinder(String appLanguage) {
        super(appLanguage);
    }
    
    /**
     * Example: "en" and "menu" give "en.phrasesets.menu".
     */
    protected String resolveName(String simpleName) {
        StringBuilder className = new StringBuilder(100);

        className.append(appLanguage);
        className.append(".");
        className.append("phrasesets");
        className.append(".");
        className.append(simpleName);

        return className.toString();
    }
    
    /**
     * Example: "en" and "menu" give "/data/en/phrases/menu".
     */
    public String resolveResourceName(String simpleName) {
       StringBuilder itemName = new StringBuilder(100);
       
       itemName.append("/");       
       itemName.append("data");   
       itemName.append("/");       
       itemName.append(appLanguage);
       itemName.append("/");
       itemName.append("phrases");
       itemName.append("/");
       itemName.append(simpleName);
        
       return itemName.toString();   
    }
}
