package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtimecommon.SCESession;

/** @noextend PRIVATE API, DO NOT EXTEND THIS CLASS */
public class PromptFinder extends ClassFinder {

    public final static String TYPE = "PROMPT";

    /**
     * get only access to PromptFinder class
     * @param language
     * @return
     */
    private static PromptFinder getPromptFinder(String language) {
        // The cast holds because ItemFinder maps "PROMPT" to a PromptFinder.
        return (PromptFinder) ItemFinder.getFinder(TYPE, language);
    }
    
    /**
     * Load a new Prompt from the server and builds it.
     * 
     * @param	name Prompt name.
     * @param	language Prompt language.
     * @param	session Session object that we use for buildPrompt.
     * 
     * @return	the new Prompt object;
     */
    public static IRuntimePrompt load(String name, String language, SCESession session) {
        IRuntimePrompt prompt = null;

        if (name != null) {
            try {
            	// An empty language selects the session's current language for the lookup.
            	// language must not be null, since equals is called on it.
            	String tempLang = language.equals("") ? session.getCurrentLanguage() : language;
            	prompt = (IRuntimePrompt)getPromptFinder(tempLang).getInstance(name);
            	prompt.setSession(session);
            	//it can either be a stub which does not have language or a prompt which has language
            	if (prompt instanceof Prompt) {
            		((Prompt)prompt).setLanguage(language);
            	}
            	// buildPrompt runs only after the session and, for a Prompt, the language are in
            	// place.
            	prompt.buildPrompt();
            } catch (Exception exc) {
            	// Errors are reported through the session instead of a direct throw.
            	session.throwRTException("Error instantiating prompt", exc);
            }
        }

        return prompt;
    }
    
    /**
     * Check whether the Prompt exist or not.
     * 
     * @param	name Prompt name.
     * @param	language Prompt language.
     * @param	session Session object that we use for checking existence.
     * @return
     * @throws Exception
     */
    public static boolean veryExists(String name, String language, SCESession session) throws Exception {
        // Unlike load, an empty language is not replaced by the session's language here.
        return getPromptFinder(language).verify(name);
    }

    /**
     * PromptFinder constructor.
     * @param appLanguage
     */
    public PromptFinder(String appLanguage) {
        super(appLanguage);
    }

    /**
     * Example: "en" and "welcome" give "en.prompts.welcome".
     */
    protected String resolveName(String simpleName) {
		StringBuilder className = new StringBuilder(100);

        className.append(appLanguage);
        className.append(".");
        className.append("prompts");
        className.append(".");
        className.append(simpleName);

        return className.toString();
    }
}
