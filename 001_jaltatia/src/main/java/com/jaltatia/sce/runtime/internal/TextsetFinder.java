package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.Textset;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

public class TextsetFinder extends ResourceFinder {
    public final static String TYPE = "TEXTSET";

    /**
     * the only access to the correct TextsetFinder class
     * @param language
     * @return
     */
	public static TextsetFinder getTextsetFinder(String language){
		// The cast holds because ItemFinder maps "TEXTSET" to a TextsetFinder.
		return (TextsetFinder)ItemFinder.getFinder(TYPE, language);
	}
    
	/**
	 * Load a textset from the server and returns it.
	 * 
	 * @param	name Textset name.
	 * @param	language Textset language.
	 * 
	 * @return	the new Textset object.
	 */
    public static Textset load(String name, String language) {
        Textset textset = null;

        // A null name returns null.
        if (name != null) {
            try {
                textset = (Textset) getTextsetFinder(language).getInstance(name);
                // The textset is given the requested language after creation.
                textset.setLanguage(language);
            } catch (Exception exc) {
            	throw new SCERuntimeException("Error instantiating textset", exc);
            }
        }
        
        return textset;
    }
    
	/**
	 * TextsetFinder constructor.
	 * @param appLanguage
	 */
    public TextsetFinder(String appLanguage) {
        super(appLanguage);
    }
    
    /**
     * Example: "en" and "labels" give "en.textsets.labels".
     */
    protected String resolveName(String simpleName) {
		StringBuilder className = new StringBuilder(100);

        className.append(appLanguage);
        className.append(".");
        className.append("textsets");
        className.append(".");
        className.append(simpleName);

		return className.toString();
    }

    /**
     * Callers get an empty path, never null.
     */
    @Override
    public String resolveResourceName(String simpleName) {
    	//Textsets have no resource file
    	return "";
    }
}
