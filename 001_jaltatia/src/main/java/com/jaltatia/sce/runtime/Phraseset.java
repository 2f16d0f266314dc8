package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.HashMap;

/**
 * Base class for a set of phrases that are looked up by name.
 */
public abstract class Phraseset {
	/**
	 * Set by PhraseVariableElement before each lookup through the package-private setter.
	 */
	private SCESession mySession;
    private String language;

	/**
	 * Get the Phrase instance whose index into the phraseset is phraseIndex.
	 * 
	 * @param phraseIndex The index into the phrase set.
	 * @return Phrase A Phrase instance.
	 */
	abstract public Phrase getPhrase(String phraseIndex);
    
    /**
     * Gets the phrase with hook code for subclasses to override to change phrase attributes. The base class implementation returns the phrase unchanged.
     * @param map The map holding the phrases of the phraseset.
     * @param phraseIndex The index into the phrase set.
     * @return  The possibly changed Phrase.
     */
    protected final Phrase getPhrase(PhraseMap map, String phraseIndex)
    {
        // map.get returns a copy, so the language set here and any change made by the hook affect
        // only this copy.
        Phrase phrase = map.get(phraseIndex);
        // An unknown index gives null, which is still passed to hookGetPhrase. Overrides must
        // accept a null phrase.
        if (phrase != null) phrase.setLanguage (language);
        return hookGetPhrase (phraseIndex, phrase);
    }
    
    /**
     * Hook to allow subclasses to modify Phraset phrases as they are retrieved from the Phraseset object.
     * Subclasses can use this to remove or otherwise change content as needed. The base class implementation returns the phrase unchanged.
     * @param phraseIndex The index into the phrase set.
     * @param phrase The Phrase to be changed.
     * @return  The possibly changed Phrase.
     */
    public Phrase hookGetPhrase (String phraseIndex, Phrase phrase) {return phrase; }

    
    public SCESession getMySession() {
		return mySession;
	}

	void setMySession(SCESession mySession) {
		this.mySession = mySession;
	}
    
	/**
     * Sets the language for phrases contained in this phraseset
     * @param language The language of the phrases.
     */
    public void setLanguage(String language) {
        this.language = language;
    }
    
    /**
     * Gets the language for phrases contained in this phraseset
     * @return The language of the phrases.
     */
    public String getLanguage() {
        return language;
    }
	
	/**
	 * Only get is overridden to return a clone. values(), entrySet() and the other views still
	 * expose the stored instances. A missing key returns null, and a stored phrase that cannot be
	 * cloned makes get throw SCERuntimeException.
	 */
	protected static final class PhraseMap extends HashMap<String, Phrase> {
        private static final long serialVersionUID = -4140923254757768612L;

        /**
         * Create a new PhraseMap instance with initial capacity.
         * @param initialCapacity The initial capacity of the map.
         */
        public PhraseMap(int initialCapacity) {
            super(initialCapacity);
        }

        @Override
        public Phrase get(Object key) {
        	Phrase phrase = null;
        	Phrase tmp = super.get(key);
        	if (tmp != null) {
        		try {
					phrase = (Phrase) tmp.clone();
				} catch (CloneNotSupportedException e) {
					throw new SCERuntimeException("Error creating cloned Phrase object", e);
				}
        	}
        	return phrase;
        }
        
    }
    
	/**
	 * Add a local phrase to the specified PhraseMap.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param map The {@link com.jaltatia.sce.runtime.Phraseset.PhraseMap} to add the Phrase to.
	 * @param name The name (index) of the phrase in the phraseset.
	 * @param fileName The file name of the phrase audio.
	 * @param text The text-to-speech text of the phrase.
	 */
	protected static void addLocalPhrase(PhraseMap map, String name, String fileName, String text) {
        Phrase phrase = new Phrase();
        addPhraseToMap(map, phrase, name, fileName, text);
	}

	/**
	 * Add an external phrase to the specified PhraseMap.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param map The {@link com.jaltatia.sce.runtime.Phraseset.PhraseMap} to add the Phrase to.
	 * @param contextParamName The name of the context parameter that defines the phraseset logical name.
	 * @param name The name (index) of the phrase in the phraseset.
	 * @param fileName The file name of the phrase audio.
	 * @param text The text-to-speech text of the phrase.
	 */
	protected static void addExternalPhrase(PhraseMap map, String contextParamName, String name, String fileName, String text) {
        Phrase phrase = new ExternalPhrasesetPhrase(contextParamName);
        addPhraseToMap(map, phrase, name, fileName, text);
	}

	/**
	 * Add an MMF phrase to the specified PhraseMap.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param map The {@link com.jaltatia.sce.runtime.Phraseset.PhraseMap} to add the Phrase to.
	 * @param mmfFilename The file name of the phrase in the MMF. 
	 * @param name The the phrase name in the phraseset
	 * @param fileName The file name of the phrase audio.
     * @param simulationAudioName name of audio file to use in simulation environment
	 * @param text The text-to-speech text of the phrase.
     */
    protected static void addMMFPhrase(PhraseMap map, String mmfFilename, String name, 
          String fileName, String simulationAudioName, String text) {
      Phrase phrase = new MMFPhrasesetPhrase(mmfFilename, simulationAudioName);
      addPhraseToMap(map, phrase, name, fileName, text);
  }

    /**
     * Type is forced to PHRASESET_PHRASE unless the phrase already reports MMF. Adding the same
     * name twice keeps only the later phrase.
     */
    private static void addPhraseToMap(PhraseMap map, Phrase phrase, String name, String fileName, String text) {
        phrase.setText(text);
        phrase.setFileName(fileName);
    	// Phrases other than MMF phrases are treated as phraseset phrases
    	if (phrase.getType() != Phrase.Type.MMF) {
    		phrase.setType(Phrase.Type.PHRASESET_PHRASE);
    	}
        map.put(name, phrase);
    }

}
