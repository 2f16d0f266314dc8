package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PhraseFinder;
import com.jaltatia.sce.runtime.internal.PhrasesetFinder;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.StringTokenizer;

/**
 * This class is used to speak a Phrase. The phrase can come from a phraseset or
 * for a external source.
 * 
 * This class is for internal use in SCEWB generated applications.
 * 
 * <h3>Example</h3>
 * 
 * <pre>
 * new PhraseVariableElement(varName, com.jaltatia.sce.runtime.PhraseVariableElement.Type.PHRASESET_PHRASE, true, false);
 * </pre>
 * 
 */
public class PhraseVariableElement extends PromptElement {
    
    /**
     * Indicates source of phrase.
     */
    public enum Type {
        /** This phrase is in a phraseset. */
        PHRASESET_PHRASE,
        /** Treat variable as an individual phrase. */
        PHRASE,
        /** Phrase is referenced by content type extension. */
        AUDIO_URL,
        /** Treat variable as dtmf string. */
        DTMF_TONES
    };
    
    /**
     * Selects how getPhrase turns the variable's string value into a Phrase: split into phraseset
     * and index, looked up by name, or used directly as an external reference.
     */
    private Type varType;
    /**
     * Non-empty backupText takes precedence over backupVar. backupVar is consulted only when
     * backupText is null or empty.
     */
    private String backupText;
    private String backupVar;
    
    /**
     * Create a PhraseVariableElement instance.
     * 
     * @param variableName
     *            The name of the variable that contains the phraset name and phrase index into the phraseset
     *            (phraseName = PhrasesetName:PhraseIndex).
     * @param varType
     *            The source type of the phrases.
     */
    public PhraseVariableElement(String variableName, Type varType) {
        // Backup text and variable default to null, so getPhrase keeps the loaded phrase's own
        // text. asMedia defaults to false.
        this(variableName, varType, null, null, false);
    }
    
    /**
     * Create a PhraseVariableElement instance.
     * 
     * @param variableName
     *            The name of the variable that contains the phraset name and phrase index into the phraseset
     *            (phraseName = PhrasesetName:PhraseIndex).
     * @param varType
     *            The source type of the phrases.
     * @param asMedia
     *            When true, flags the phrase as a media item in the datatype config.
     */
    public PhraseVariableElement(String variableName, Type varType, boolean asMedia) {
        this(variableName, varType, null, null, asMedia);
    }

    /**
     * Create a PhraseVariableElement instance.
     * 
     * @param variableName
     *            The name of the variable that contains the phraset name and phrase index into the phraseset
     *            (phraseName = PhrasesetName:PhraseIndex).
     * @param varType
     *            The source type of the phrases.
     * @param asMedia
     *            When true, flags the phrase as a media item in the datatype config.
     * @param noCache
     *            When true, do not cache the generated audio.
     */
    public PhraseVariableElement(String variableName, Type varType, boolean asMedia, boolean noCache) {
        // noCache is held by the superclass. getPhrase copies it onto every phrase it returns.
        this(variableName, varType, null, null, asMedia, noCache);
    }

    /**
     * Create a PhraseVariableElement instance.
     * 
     * @param variableName
     *            The name of the variable that contains the phraset name and phrase index into the phraseset
     *            (phraseName = PhrasesetName:PhraseIndex).
     * @param varType
     *            The source type of the phrases.
     * @param backupText
     *            The backup text to speak if none of the phrases can be located.
     * @param backupVar
     *            The backup variable name to use for the phrase backup.
     */
    public PhraseVariableElement(String variableName, Type varType, String backupText, String backupVar) {
        // This form passes neither asMedia nor noCache, so both take the superclass defaults.
        super(10, variableName);
        this.varType = varType;
        this.backupText = backupText;
        this.backupVar = backupVar;
    }

    /**
     * Create a PhraseVariableElement instance.
     * 
     * @param variableName
     *            The name of the variable that contains the phraset name and phrase index into the phraseset
     *            (phraseName = PhrasesetName:PhraseIndex).
     * @param varType
     *            The source type of the phrases.
     * @param backupText
     *            The backup text to speak if none of the phrases can be located.
     * @param backupVar
     *            The backup variable name to use for the phrase backup.
     * @param asMedia
     *            When true, flags the phrase as a media item in the datatype config.
     */
    public PhraseVariableElement(String variableName, Type varType, String backupText, String backupVar,
            boolean asMedia) {
        super(10, variableName, asMedia);
        this.varType = varType;
        this.backupText = backupText;
        this.backupVar = backupVar;
    }

    /**
     * Create a PhraseVariableElement instance.
     * 
     * @param variableName
     *            The name of the variable that contains the phraset name and phrase index into the phraseset
     *            (phraseName = PhrasesetName:PhraseIndex).
     * @param varType
     *            The source type of the phrases.
     * @param backupText
     *            The backup text to speak if none of the phrases can be located.
     * @param backupVar
     *            The backup variable name to use for the phrase backup.
     * @param asMedia
     *            When true, flags the phrase as a media item in the datatype config.
     * @param noCache
     *            Do not cache the generated retrieved audio
     */
    public PhraseVariableElement(String variableName, Type varType, String backupText, String backupVar,
            boolean asMedia, boolean noCache) {
        super(10, variableName, asMedia, noCache);
        this.varType = varType;
        this.backupText = backupText;
        this.backupVar = backupVar;
    }

    /**
     * Get the text to speak if none of the phrases can be located.
     * 
     * @return String The text value.
     */
    public String getBackupText() {
        return backupText;
    }
    
    /**
     * Set the text to speak if none of the phrases can be located.
     * @param text String The text value.
     */
    public void setBackupText(String text) {
        this.backupText = text;
    }
    
    /**
     * Get the backup variable name for phrase backup.
     *  
     * @return String The variable name.
     */
    public String getBackupVar() {
        return backupVar;
    }
    
    /**
     * Set the backup variable name for phrase backup.
     * 
     * @param theVar String The variable name.
     */
    public void setBackupVar(String theVar) {
        this.backupVar = theVar;
    }
    
    /**
     * Get the source type of the phrases.
     * 
     * @return Type The source type.
     */
    public Type getVarType() {
        return varType;
    }
    
    /**
     * Set the source type of the phrases.
     * 
     * @param type The source type.
     */
    public void setVarType(Type type) {
        this.varType = type;
    }
    
    /**
     * Resolves the variable named by getValue() afresh on every call, so the result follows the
     * variable's current value. Throws SCERuntimeException when the variable, the phraseset or the
     * phrase cannot be found.
     */
    @Override
    public Phrase getPhrase() {      
        IVariableField field = mySession.getVariableField(new VariableName(getValue()));
        if (field == null) {
            throw new SCERuntimeException("Unable to get session variable: " + getValue());
        }
        // When the field is marked private, a session property is set to true. This method never
        // sets it back to false.
        Boolean isPrivate = (Boolean) field.getAttribute("jaltatia.dd.private");
        if (isPrivate) {
            mySession.setProperty("___sagenovxmltrace", new Boolean(true));
        }
        String phraseName = field.getStringValue();
        
        Phrase phrase = null;
        
        // The language is taken from the session only on first use and kept afterwards. A later
        // change of session language does not reach this element once it is set.
        if (getLanguage() == null) {
            setLanguage(mySession.getCurrentLanguage());
        }
        
        switch ( getVarType() ) {
        case PHRASESET_PHRASE:
            // The value must hold exactly two tokens: "menu:3" gives phraseset "menu" and index
            // "3". StringTokenizer skips empty tokens, so "menu::3" also passes, while "menu" or
            // "menu:3:x" throws.
            StringTokenizer st = new StringTokenizer(phraseName, ":");
            if ( st.countTokens() != 2 ) {
                throw new SCERuntimeException("Illegal phraseset phrase identifier: " + phraseName);
            }
            Phraseset phraseset = PhrasesetFinder.load(st.nextToken(), this.getLanguage());
            if (phraseset == null) {
                throw new SCERuntimeException("Unable to load phraseset: " + phraseName);
            }
            // The session is attached before the lookup so that hookGetPhrase overrides can use
            // getMySession().
            phraseset.setMySession(mySession);
            phrase = phraseset.getPhrase(st.nextToken());
            break;
        case PHRASE:
            phrase = PhraseFinder.load(phraseName, this.getLanguage());
            break;
        case AUDIO_URL:
            // The variable value itself is the external reference. It is typed like the phrases
            // that Phraseset adds.
            phrase = new ExternalPhrase(phraseName);
            phrase.setType(Phrase.Type.PHRASESET_PHRASE);
            break;
        default:
            throw new SCERuntimeException("Illegal variable type for PhraseVariable: " + getVarType());
        }
        
        // Covers both an index missing from the phraseset and a failed PhraseFinder lookup.
        if (phrase == null) {
            throw new SCERuntimeException("Unable to load phrase: " + phraseName);
        }
        
        // A phrase obtained through PhraseMap.get is a clone, so setting session, text and noCache
        // here leaves the stored entry untouched.
        phrase.mySession = mySession;
        // The backup text replaces the loaded phrase's text whenever it is set. A missing phrase
        // has already thrown above.
        if (getBackupText() != null && getBackupText().length() != 0) {
            phrase.setText(getBackupText());
        }
        else if (getBackupVar() != null && getBackupVar().length() != 0) {
            // If the backup variable does not exist, the loaded text is kept.
            field = mySession.getVariableField(new VariableName(getBackupVar()));
            if (field != null) {
                phrase.setText(field.getStringValue());
            }
        }
        
        phrase.setNoCache(getNoCache());
        return phrase;
    }

    /**
     * For a collection variable, returns one Phrase per element, in collection order. An empty
     * collection gives a zero-length array. Any other variable gives a one-element array holding
     * its current value.
     */
    public Phrase[] getPhrases() {
      IVariable variable = mySession.getVariable((new VariableName(getValue())).getVarName());
      if (variable == null) {
          throw new SCERuntimeException("Unable to get session variable: " + getValue());
      }
      Phrase[] phrases = null;
      
      // check if it's a collection variable and process accordingly
      if (variable.isCollection()) {
          // get collection
          ICollection phraseCollection = variable.getCollection();
          // check for a backup collection (if not, bkupCollection == null)
          ICollection bkupCollection = null;
          // use the number of values in the variable as the number of phrases to return
          int size = phraseCollection.size();

          // A backup variable used with a collection must itself be a collection of the same size,
          // so that backup value i pairs with phrase i. For example, 3 phrase values need 3 backup
          // values.
          if (getBackupVar() != null) {
              IVariable bkup = mySession.getVariable((new VariableName(getBackupVar())).getVarName());
              // check if it's a collection and if same size as the phrase variable
              if (bkup.isCollection() == true && (bkupCollection = bkup.getCollection()).size() == size) {
                  // it works--keep going
              }
              else {
                  // throw error
                  throw new SCERuntimeException("Incompatible collection variables are used for the "
                          + "Phrase Variable and the backup text variable. The variables must both be "
                          + "collections with the same size in order to use with a collection.");
              }
          }

          // alloc the array of phrases to return
          phrases = new Phrase[size];

          // determine if we're iterating through 2 different collections
          boolean collectionsDifferent = (phraseCollection != bkupCollection);
          // i stays below size as long as the collection yields exactly size() elements between
          // reset and the end.
          int i = 0;

          // reset (set to start position) the collection(s)
          phraseCollection.reset();
          // When both names resolve to the same collection object, it is reset and advanced only
          // once. Otherwise the shared cursor would move two steps per phrase and skip elements.
          if (bkupCollection != null && collectionsDifferent == true) {
              // reset the backup collection if it's a different collection
              bkupCollection.reset();
          }

          // fill in the array by stepping through the collection(s)
          while (phraseCollection.hasMore() == true) {
              // The cursor is advanced before getPhrase, so each call reads the next element
              // rather than the previous one.
              phraseCollection.next();
              if (bkupCollection != null && collectionsDifferent == true) {
                  // step through backup var collection if it's a different collection
                  bkupCollection.next();
              }
              phrases[i++] = getPhrase();
          }
      }
      else {
          // if it's not a collection variable, just return the current value of the variable in a 1-element array
          phrases = new Phrase[] {getPhrase()};
      }

      return phrases;
    }

}
