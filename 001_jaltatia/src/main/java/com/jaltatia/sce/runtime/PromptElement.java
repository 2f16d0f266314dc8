package com.jaltatia.sce.runtime;

import com.jaltatia.ade.common.utils.crypto.Base64Encoder;
import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtime.internal.PhraseFinder;
import com.jaltatia.sce.runtime.internal.PhrasesetFinder;
import com.jaltatia.sce.runtime.internal.TextsetFinder;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class defines a prompt element for use with the message engine
 */
public class PromptElement 
{
	/**
	 * The type decides which getter yields content. getText, getFormattedVariableText and
	 * getFormattedVariableAudio each answer only for their own types and return null or an empty
	 * array otherwise.
	 */
	public static final int TEXT					= 1;
	public static final int PHRASE					= 2;
	public static final int VARIABLE_TEXT			= 3;
	public static final int VARIABLE_AUDIO			= 4;
	public static final int XML_TAG_BEGIN			= 5;
	public static final int XML_TAG_END				= 6;
	public static final int XML_TAG_FULL			= 7;
	public static final int EXPRESSION				= 8;
	public static final int PHRASESET				= 9;
	public static final int VARIABLE_PHRASE			= 10;
	public static final int MEDIA					= 11;
	public static final int CONSTANT_AUDIO				= 12;
	public static final int EMAIL					= 13;
	public static final int SMS					= 14;
	public static final int EMAILTEXT				= 15;
	public static final int SMSTEXT					= 16;
	public static final int WEBELEMENT 				= 17;
	public static final int HTMLTEXTELEMENT 		= 18;
	public static final int WEB_LOOP_VAR_COLL		= 19;
	
	private int 	type;
	private boolean enabled;
	private boolean noCache = false;
	
	protected SCESession mySession;
	
	private String	value;

	private Format	formats;
	private RenderHint hint;
	private boolean isWaveFile;
	private boolean asMedia;
	private String language;
	
	private String textsetLabel;
	private String webElemType;
	private int width;
	private int height;
	private String controls;
	
	/**
	 * Delegates to the Format, RenderHint and asMedia constructor with no format and no hint.
	 */
	public PromptElement(int type, String value) {this(type,value,null,null,false);}
	
	/**
	 * Builds a web element. textsetLabel must not be null, because getLabel calls isEmpty on it.
	 */
	public PromptElement(int type, String value,String elemType,String lbl) {
		this.type = type;
		this.value = value;
		this.webElemType = elemType;
		this.textsetLabel = lbl;
	}
	
	public PromptElement(int type, String value,String elemType,String lbl, int width, int height) 
	{
		this(type, value, elemType, lbl);
		this.width  = width;
		this.height = height;
	}
	
	public PromptElement(int type, String value,String elemType,String lbl, int width, int height, String controls){
		this(type, value, elemType, lbl, width, height);
		this.controls = controls;
	}
	
	public PromptElement(int type, String value, boolean asMedia) {this(type,value,null,null,asMedia);}
	/**
	 * @param type media type
	 * @param value media file name
	 * @param asMedia true if this is mixed text and media
	 * @param noCache media caching flag
	 */
	public PromptElement(int type, String value, boolean asMedia, boolean noCache) {
		this(type, value, null, null, asMedia);
		this.noCache = noCache;
	}
	
	public PromptElement(int type, String value, Format formats) 
	{
		this(type, value, formats, null, false);
	}
	
	public PromptElement(int type, String value, Format formats, boolean asMedia) 
	{
		this(type, value, formats, null, asMedia);
	}
	
	public PromptElement(int type, String value, Format formats, RenderHint hint) 
	{
		this.type = type;
		this.value = value;
		this.formats = formats;
		this.hint = hint;
		this.enabled = true;
		this.isWaveFile = false;
				
		// This overload never marks the element as mixed media. Use the five-argument form for
		// that.
		this.asMedia = false;
	}
	
	public PromptElement(int type, String value, Format formats, RenderHint hint, 
			boolean asMedia) 
	{
		this.type = type;
		this.value = value;
		this.formats = formats;
		this.hint = hint;
		this.enabled = true;
		this.isWaveFile = false;
				
		this.asMedia = asMedia;
	}
	
	public boolean isEnabled() {return enabled;}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Get the type of this prompt, as defined in this class.
	 * @return The type.
	 */
	public int getType() {return type;}
	/**
	 * Set the session associated with this prompt.
	 * @param mySession The session.
	 */
	public void setSession(SCESession mySession) {
		this.mySession = mySession;
	}
	/**
	 * If this prompt is to be played out as a phrase, load and return the phrase element.
	 * @return The phrase element.
	 */
	public Phrase getPhrase() {
		Phrase phrase = null;
		// get the language of this prompt, which is not necessarily the same as the session
		if (language == null)  {
			// Once filled from the session, the field keeps this language for every later call on
			// this element.
			language = mySession.getCurrentLanguage();
		}
		
		if (type == PHRASE) {
			phrase = PhraseFinder.load(value,language);
		}
		
		if (type == PHRASESET) {
			// PHRASESET values have the form setName:phraseName. A value without a colon makes the
			// second nextToken throw NoSuchElementException.
			StringTokenizer st = new StringTokenizer(value,":");
			Phraseset phraseset = PhrasesetFinder.load(st.nextToken(), language);
			phraseset.setMySession(this.mySession);
			phrase = phraseset.getPhrase(st.nextToken());
		}
		// A phrase already bound to a different session is rejected rather than rebound. An
		// unbound phrase is attached to this session.
		if (phrase != null) {
			if (phrase.mySession != null) {
				if (phrase.mySession != mySession) {
					throw new IllegalStateException("Sanity check failure--sessions do not match!");
				}
			} else {
				phrase.mySession = mySession;
			}
		} else {
			mySession.throwRTException("Could not find phrase : " + value + 
					" in language " + language);
		}
		phrase.setNoCache(getNoCache());
		return phrase;
	}
	/**
	 * Get the text of this prompt for TTS playout.
	 * @return The text.
	 */
	public String getText() {
		switch (type) {
		case TEXT :
		case XML_TAG_BEGIN :
		case XML_TAG_END :
		case XML_TAG_FULL :
		case EMAILTEXT :
		case SMSTEXT :
			return value;
		default :
			return null;	
		}
	}
	/**
	 * Check whether a file has a certain extension.
	 * @param fileName The filename.
	 * @param ext The extension.
	 * @return True if the file has the extension, false otherwise.
	 */
	static private boolean checkExt(String fileName, String ext) {
		// Compares the text after the last dot, case-sensitively. "a.txt" matches "txt", but
		// "a.TXT" and a name with no dot do not.
		boolean ret = false;
		int index = fileName.lastIndexOf('.');
		if (index != -1) {
			String fileExt = fileName.substring(index + 1); 
			ret = fileExt.equals(ext);
		}
		
		return ret;
	}
	/**
	 * Get the result of formatting a variable for text to speech.
	 * @return The formatted string.
	 */
	public String getFormattedVariableText() {
		// Only VARIABLE_TEXT elements are formatted, and every other type yields null.
		if (type == VARIABLE_TEXT) {
			VariableName varName = new VariableName(value);
			IVariableField var = mySession.getVariableField(varName);
			if (var == null) {
				mySession.throwRTException("Variable " +value+" does not exist");
			}
			// The attribute must be present, since unboxing a null Boolean throws
			// NullPointerException.
			Boolean isPrivate = (Boolean) var.getAttribute("jaltatia.dd.private");
			if (isPrivate) {
				mySession.setProperty("___sagenovxmltrace",new Boolean(true));
			}
			String varValue = var.getStringValue();
			
			if (varValue == null) {
				varValue = "";
			}
			// The __DD_NULL marker is rendered as empty text, the same as a null value.
			if (varValue.equals("__DD_NULL")) {
				varValue = "";
			}
			if (formats != null) {
				// When formats is set, its "format" entry must be non-null, because the branches
				// compare it with equals.
				String fmt = formats.get("format");
				// A .txt name is resolved to a temp file path and the file's text is returned. Any
				// other name counts as recorded audio and is returned as a temp file URL.
				if (fmt.equals("filename")) {
					if (checkExt(varValue,"txt")) {
						isWaveFile = false;
						BufferedReader reader = null;
						FileReader fr = null;
						try {
							StringBuffer buf = new StringBuffer();
							String str = null;
							varValue = mySession.getAbsoluteTempFilePath(varValue);
							
							fr = new FileReader(varValue);
							// Lines are joined with no separator, so a file holding "a" and "b" on
							// two lines yields "ab".
							reader = new BufferedReader(fr,65536);
							
							do {
								str = reader.readLine();
								if (str != null) buf.append(str);
							} while (str != null);
							
							varValue =  buf.toString();
						} catch (Exception e) {
							ReportInfo.alarm("Warning","Error reading message file :" + varValue,e, mySession);
							mySession.throwRTException("Error reading message file :" + varValue, e);
						} finally {
							// Each reader is closed in its own try, and close failures are ignored
							// so they cannot replace the read result or the runtime error.
							try {
								if (reader != null) {
									reader.close();
								}
							} catch (Exception ex) {
								/* Ignore */
							}
							try {
								if (fr != null) {
									fr.close();
								}
							} catch (Exception ex) {
								/* Ignore */
							}							
						}
					} else {
						isWaveFile = true;
						return mySession.getTempFileURL(varValue).toString();
					}
				} else if (fmt.equals("digits")) {
					// Each character is followed by a space, so "123" becomes "1 2 3 " with a
					// trailing space.
					StringBuffer buf = new StringBuffer(varValue.length() * 2);
					for (int i = 0;i < varValue.length(); i++) {
						buf.append(varValue.charAt(i));
						buf.append(' ');
					}
					
					varValue = buf.toString();
				} else if (fmt.equals("text")) {
					// plain text is returned unchanged
				} else if (fmt.equals("fileurl")) {
					// Same as filename, but varValue is itself a URL. If the read fails, only an
					// alarm is raised and varValue still holds the URL string.
					if (checkExt(varValue,"txt")) {
						isWaveFile = false;
						try {
							StringBuffer buf = new StringBuffer();
							String str = null;
							
							URL fileUrl = new URL(varValue);
														
							BufferedReader reader = new BufferedReader(new InputStreamReader(fileUrl.openStream()),65536);
							
							do {
								str = reader.readLine();
								if (str != null) buf.append(str);
							} while (str != null);
							
							reader.close();
							
							varValue =  buf.toString();
						} catch (Exception e) {
							ReportInfo.alarm("Warning","Error reading message file :" + varValue,e, mySession);
						} 
					} else {
						isWaveFile = true;
						return varValue;
					}					
				} else {					
					// An unrecognised format yields null rather than the raw value.
					return null;
				}
			}
			
			return varValue;
		} else {
			return null;
		}
	}
	/**
	 * Get the list of audio phrases required to format a variable for playout.
	 * @return The list of phrases.
	 */
	public Phrase[] getFormattedVariableAudio() {
		// CONSTANT_AUDIO formats the element's own value. VARIABLE_AUDIO formats the value of the
		// variable it names.
		if ((type == VARIABLE_AUDIO)||(type == CONSTANT_AUDIO)) {
			
			String varValue = null;
			
			if (type == VARIABLE_AUDIO) {
				VariableName varName = new VariableName(value);
				IVariableField var = mySession.getVariableField(varName);
				if (var == null) {
					mySession.throwRTException("Variable " +value+" does not exist");
				}
				Boolean isPrivate = (Boolean) var.getAttribute("jaltatia.dd.private");
				if (isPrivate) {
					mySession.setProperty("___sagenovxmltrace",new Boolean(true));
				}
				varValue = var.getStringValue();
				if (varValue == null) {
					varValue = "";
				}
				if (varValue.equals("__DD_NULL")) {
					varValue = "";
				}
			} 
			else {
				varValue = value;
			}
			
			ILocaleFormatter formatter = Toolkit.getFormatter(mySession);
			
			// An element language replaces the session formatter.
			if (language != null) {
				formatter = com.jaltatia.runtime.platforms.Toolkit.getFormatterByLanguage(language);
			}
			
			if (formatter == null) {
				mySession.throwRTException("Unable to format variable data to audio clips because localization bundle for language \""+ 
						Toolkit.getCurrentLanguageLocalization(mySession) 
						+ "\" has not been installed for this project.");
			}
			
			
			String[] values = null;
			
			try {
				LocaleResults message = new LocaleResults();
				
				// Formatter messages are reported one alarm each without stopping. An
				// InputFormatException leaves values null, which gives an empty phrase list.
				values = formatter.formatTextToAudio(varValue, formats, message);
				
				if (message.getMessages().size() > 0) {
					for (int i = 0; i < message.getMessages().size(); i++) {
						ReportInfo.alarm("Warning",
									"Problem formatting variable : " + 
									this.value.toString() + " : " + 
									message.getMessages().get(i),
									this.mySession);
					}
				}
			} catch (InputFormatException e) {
				ReportInfo.alarm("Warning","Error formatting variable : " + this.value.toString() + 
				" : " + e, this.mySession);
			}
			
			if (values == null) {
				values = new String[0];
			}
			
			ArrayList<Phrase> list = new ArrayList<Phrase>(values.length);
								
			// The set name comes from the localization with hyphens turned into underscores, so
			// "en-US" yields "std_en_US". The element language replaces the session one when it is
			// set.
			String phraseSetName = "std_" + Toolkit.getCurrentLanguageLocalization(mySession).replace('-', '_');
			Phraseset set = null;
			if (language == null) {
				language = mySession.getCurrentLanguage();
			} else {
				phraseSetName = "std_" + Toolkit.getLanguageLocalization(language).replace('-', '_');
			}
			
			
		
			
			// A failure to load the standard set is swallowed, and each clip is then loaded as a
			// standalone phrase.
			try {
				set = PhrasesetFinder.load(phraseSetName,language);
				
				set.setMySession(this.mySession);
				
			} catch (Exception e) { }
			
			for (int i = 0; i < values.length; i++) {
				Phrase phrase;
				// get the language of this prompt, which is not necessarily the same as the session
				if (set != null) {
					phrase = set.getPhrase(values[i]);
				} else {
					phrase = PhraseFinder.load(values[i],language);
				}
				
				
				list.add(phrase);	
			}
			return (Phrase[]) list.toArray(new Phrase[0]);
		} else {
			return new Phrase[0];
		}
	}
	/**
	 * Get the format object associated with this prompt.
	 * @return The format object.
	 */
	public Format getFormats() 
	{
		return formats;
	}
	
	/**
	 * Get the rendering hint associated with this element.
	 * 
	 * 
	 * @return The rendering hint.
	 */
	public RenderHint getRenderHint() 
	{
		return hint;
	}
	/**
	 * Is this prompt element a recorded audio file?
	 * @return True if the element is a recorded audio file, false otherwise.
	 */
	public boolean isWaveFile() {
		return isWaveFile;
	}
	/**
	 * Get the rendering hint.
	 * @return The rendering hint.
	 */
	public RenderHint getHint() {
		return hint;
	}
	/**
	 * Set the rendering hint.
	 * @param hint The rendering hint.
	 */
	public void setHint(RenderHint hint) {
		this.hint = hint;
	}
	/**
	 * Get the value of the prompt element.
	 * @return The value.
	 */
	public String getValue() {
		return this.value;
	}
	/**
	 * Set the value of the prompt element.
	 * @param value The value.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Set the format of the prompt element.
	 * @param formats The format.
	 */
	public void setFormats(Format formats) {
		this.formats = formats;
	}
	/**
	 * Set whether this element is a recorded audio file.
	 * @param isWaveFile True if the element is a recorded audio file, false otherwise.
	 */
	public void setWaveFile(boolean isWaveFile) {
		this.isWaveFile = isWaveFile;
	}
	/**
	 * Set the type of this element.
	 * @param type The type.
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Set a flag indicating whether this element is mixed text and media.
	 * @param asMedia The flag.
	 */
	public void setAsMedia(boolean asMedia) {
		this.asMedia = asMedia;
	}
	/**
	 * Get the flag indicating whether this element is mixed text and media.
	 * @return The flag.
	 */
	public boolean getAsMedia() {
		return asMedia;
	}
	/**
	 * Whether caching of this element is disabled.
	 * @return The noCache flag.
	 */
	public boolean getNoCache() {
		return noCache;
	}
	/**
	 * Set the noCaching behavior of this element
	 * @param noCache New noCache behavior
	 */
	public void setNoCache(boolean noCache) {
		this.noCache = noCache;
	}
	/**
	 * Set the language of this element, if different from the session.
	 * @param language The language.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * Get the language of this element.
	 * @return The language.
	 */
	public String getLanguage() {
		return language;
	}
	
	public String getLabel(){
		String nextChoice = "";
		// With no session the label is empty. textsetLabel has the form textsetName:textName and
		// is looked up in the session language, not this element's language.
		if (!this.textsetLabel.isEmpty()){
			if (mySession != null) {
				String language = mySession.getCurrentLanguage();
				StringTokenizer st = new StringTokenizer(textsetLabel,":");
				Textset tset = TextsetFinder.load(st.nextToken(), language);
				tset.setMySession(mySession);
				nextChoice = tset.getTextsetText(st.nextToken()).getText();
			}
		}
		return nextChoice;
	}
	
	public String getWebElemType(){
		return this.webElemType;
	}
	
	public int getWidth(){
		return this.width;
	}
	
	public int getHeight(){
		return this.height;
	}
	
	public String getAVControls() {
		return this.controls;
	}
	
	public String getFileURLValue(){
		IVariableField field = mySession.getVariableField(new VariableName(this.getValue()));
		String value = (String) field.getStringValue();
		
		// Since an image File Name can be a URL or a Filename Datum.  Check if it's a fully qualitfied URI
		if(value.indexOf("http")==0 || value.indexOf("data")==0 || value.indexOf("blob")==0){
			return value;
		}else if( value.indexOf("file")==0){
			// This is a File Path
			StringBuilder sb = new StringBuilder();
			// file URIs are inlined as a base64 data URI. If the read fails, only the prefix is
			// returned.
			sb.append( "data:image/png;base64," );
			
			try{
				// get the file
				byte[] fileBytes = IO.readFileBytes( new File( new URI(value) ) ) ;
				sb.append( Base64Encoder.encode( fileBytes ) );
			}catch( Exception e){
				mySession.getTraceOutput().writeln(4, "Problem read file - " + value + "(" + e + ")");
			}
			
			return sb.toString();
		}else{
			String fileName;
			// since we need to retrieve from the web server, we should take get just the last fileName
			fileName = value.substring(value.lastIndexOf(File.separator)+1);
		
			// turn the fileName into a file url
			URL url = mySession.getFileURL( "/data/temp/" +  fileName );
			
			return url.toString();
		}
	}
}
