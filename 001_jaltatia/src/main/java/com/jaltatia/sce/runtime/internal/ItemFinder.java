/*
 * Keeps a static cache of finder objects, one per item type and language pair, and defines the
 * base class that every finder subclass extends. The static accessor in each subclass calls
 * getFinder. That method returns the cached instance, or builds the matching subclass and stores
 * it on first request. Each subclass then turns a simple item name into a qualified name through
 * resolveName, which prefixes the language held in appLanguage.
 */
package com.jaltatia.sce.runtime.internal;

import java.util.HashMap;

/** @noextend PRIVATE API, DO NOT EXTEND THIS CLASS */
public abstract class ItemFinder {

    /**
     * Maps the joined type and language string to its finder; it stays null until the first
     * getFinder call creates it.
     */
    private static HashMap finderCache;

    protected static ItemFinder getFinder(String type, String language) {
        // create the cache on first use
        if (finderCache == null) {
            finderCache = new HashMap();
        }

        // try to find the finder in the cache
        ItemFinder finder = (ItemFinder) finderCache.get(type + language);

        // if not in the cache create it else return the cached finder
        if (finder == null) {
            // Type strings must match the subclasses' TYPE constants exactly, because each
            // accessor casts the result to its own class; any unrecognised type gets a FlowFinder.
            if (type.equals("PROMPT")){
            	finder = new PromptFinder(language); 	
            }
            else if (type.equals("FLOW")){
            	finder = new FlowFinder(language); 	
            }
            else if (type.equals("PHRASE")){
            	finder = new PhraseFinder(language); 	
            }
            else if (type.equals("PHRASESET")){
            	finder = new PhrasesetFinder(language); 	
            }
            else if (type.equals("GRAMMAR")){
            	finder = new GrammarFinder(language);
            } else if (type.equals("ICON")) {
            	finder = new IconFinder(language);
            } else if (type.equals("ASRTTSCLASS")) {
            	finder = new ASRTTSFinder(language);
            } else if (type.equals("LOCALE")) {
            	finder = new LocaleFinder(language);
            }
            else if (type.equals("MEDIA")) {
            	finder = new MediaFinder(language);
            }
            else if (type.equals("EMAIL")) {
            	finder = new EmailFinder(language);
            }
            else if(type.equals("SMS")) {
            	finder = new SMSFinder(language);
            }
            else if(type.equals("ATTACHMENT")) {
            	finder = new AttachmentFinder(language);
            }
            else if(type.equals("TEXTSET")) {
            	finder = new TextsetFinder(language);
            }
            else
                finder = new FlowFinder(language);

            // The key has no separator, so type EMAIL with language en is stored under EMAILen.
            finderCache.put(type + language, finder);
        }

        return finder;
    }

    protected abstract String resolveName(String simpleName);

    /**
     * Set once in the constructor; for example en with prompt name Welcome resolves to
     * en.prompts.Welcome in PromptFinder.
     */
    protected String appLanguage;

    /**
     * Constructor for ItemFinder.
     */
    public ItemFinder(String appLanguage) {
        super();
        this.appLanguage = appLanguage;
    }

}
