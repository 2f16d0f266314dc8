package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PhraseFinder;
import com.jaltatia.sce.runtime.internal.PhrasesetFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.net.URL;

/**
 * Phrase 
 * 
 * 	This class is used internally to generate phrases.
 * 	
 */
public class Phrase implements IGenerator, Cloneable
{
	static final boolean ENABLE_SANITY_CHECKS = true;
	
	public static enum Type 
	{
		STANDALONE, 
		PHRASESET_PHRASE, 
		MMF 
	}

	private String  fileName;
	private String  text;
	private Phrase.Type type = Phrase.Type.STANDALONE;
	private boolean noCache = false;
	
	protected SCESession mySession;	
	
	private String language;
	
	/**
	 * Binds the phrase to the generator's session on first use. A later call with a different
	 * session fails.
	 */
	public final void generate(IOutputGenerator out)
    {
		if ( ENABLE_SANITY_CHECKS ) {
			if (mySession != null
					&& mySession != out.getMySession()) {
				throw new IllegalStateException("Sanity check failure!  Session should be the same as the output generator session.");
			}
			// Assigning again is harmless, because the check above guarantees a bound session
			// matches.
			mySession = out.getMySession();
		}
        out.phraseBegin(this);
    	out.phraseEnd(this);
    }
    
    public final void generateAsMedia(IOutputGenerator out) 
    {
		if ( ENABLE_SANITY_CHECKS ) {
			if (mySession != null
					&& mySession != out.getMySession()) {
				throw new IllegalStateException("Sanity check failure!  Session should be the same as the output generator session.");
			}
			mySession = out.getMySession();
		}
        out.audioMediaPhraseBegin(this);
	    out.audioMediaPhraseEnd(this);
    }
	/**
     * get a url to this phrases using the session getFileURL to make
     * sure it is fully qualified
     */
	public String getURL()
	{
		// The language is fixed on the first call from the session's current language unless
		// setLanguage was used. A session must already be bound, for example by generate.
		if ( language == null )
			language = mySession.getCurrentLanguage();
		String name;
		// Only STANDALONE uses the phrase finder. PHRASESET_PHRASE and MMF both resolve through
		// the phraseset finder.
		if ( type == Type.STANDALONE )
			name = PhraseFinder.getPhraseFinder(language).resolveResourceName(getFileName());
		else
			name = PhrasesetFinder.getPhrasesetFinder(language).resolveResourceName(getFileName());
		URL url = mySession.getFileURL(name);
		return url.toString();
	}
	
	/** 
	 * return whether this phrase should not be cached
	 */
	public boolean getNoCache()
	{
		return noCache;
	}

	public void setNoCache(boolean noCache)
	{
		this.noCache = noCache;
	}
	
	/**
	 * get text that represents this
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * specify the filename 
	 * @param fileName
	 */
	public final void setFileName(String fileName)
	{
	    this.fileName = fileName;
	}
	
	/** 
	 * specify default text if the file is not there 
	 * @param text
	 */
	public final void setText(String text)
	{
		this.text = text;
	}

	/** 
	 * specify the type
	 * @param type
	 */
	public final void setType(Phrase.Type type)
	{
		this.type = type;
	}
	
	public final Phrase.Type getType()
	{
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public SCESession getMySession() {
		return mySession;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		Phrase clone = (Phrase) super.clone();
		// A clone starts unbound so it can pass the sanity check in another session.
		clone.mySession = null;
		return clone;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}	
	
}
