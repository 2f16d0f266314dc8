/*
 * Describes one grammar attached to a dialog and produces what the output side needs to reference
 * it: its URL, media type and attribute values. generate takes the session from the output
 * generator. Unless the grammar is disabled, it then calls grammarBegin and grammarEnd with this
 * object, which the generator can read through the getters. getURL needs mySession, which generate
 * or setSession sets, and for local grammars it also needs mode to be non-null. External grammars
 * read their address from a servlet init parameter and expand %name% tokens through
 * resolveParameters; local grammars build an ASR-specific .grxml file name and resolve it per
 * language.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

public class Grammar implements IRuntimeGrammar {
    
	/**
	 * Prefix of a %...% token that names a session variable: %DDVAR_city% is replaced by the
	 * string value of variable city.
	 */
	private static final String EXTRNGRAMVAR = "DDVAR_";
    
	private String fileName;
	private String mode;
	private String builtinMode;
	private String type;
	private String options;
	/**
	 * The constructor sets this back to null, so getWeight returns null until setWeight is called.
	 */
	private String weight = "1.0";
	private boolean builtin;
	private String rootLanguage;
	private String compatibility;
	private String mediaType;
	protected SCESession mySession;
	private boolean external;
    /**
     * When false, generate returns right after storing the session and emits nothing for this
     * grammar.
     */
    private boolean enabled= true;
    /**
     * getColumnIds and getColIds return this same list object, and setColIds replaces it with the
     * caller's list by reference.
     */
    private ArrayList<String> colIds;
    private boolean doNotEncodeQueryString;
    /**
     * Selects the GrammarFinder; if it is still null, getURL fills it from the session's current
     * language and keeps it for later calls.
     */
    private String languageLabel;
	
	public Grammar() {
		fileName = null;
		type = null;
		mode = null;
		weight = null;
		options = null;
		builtin = false;
		compatibility = null;
		// May hold %...% tokens; getMediaType expands them on every call.
		mediaType="application/srgs+xml";
		colIds = new ArrayList<String>();
		external = false;
		
		doNotEncodeQueryString = false;
	}

	
    /** 
     * Generates outputs in a grammar
     * 
     * @param oe
     *            The output generator
     */
    public final void generate(IOutputGenerator oe) {
    	IOutputGenerator generator = oe;
    	// The session is stored before the enabled check, so a disabled grammar still picks up the
    	// generator's session.
    	mySession = generator.getMySession();
        if(!enabled)
        {
            return;
        }
    	
    	generator.grammarBegin(this);
    	generator.grammarEnd(this);	
    }

    /**
     * Returns the first span from a percent sign up to the next one, both included, or null when
     * fewer than two percent signs remain: "a%x%b" gives "%x%", and "50%" gives null.
     */
    private String getToken(String s)
    {
        int startToken= -1;
        int endToken =-1;
        String token = null;
        
        startToken = s.indexOf('%');
        if(startToken != -1)
        {
            endToken = s.indexOf('%', startToken + 1);
            if(endToken!= -1)
            {
                token = s.substring(startToken, endToken + 1);
            }
            
        }
        return token;
    }

    /**
     * Expands tokens left to right: runtime-ASR and runtime-Platform become platform settings, and
     * DDVAR_ names become session variable values; s must not be null. Example:
     * "x%runtime-Platform%y" becomes x, then the platform string, then y.
     */
    private String resolveParameters(String s)
    {
        String token = null;
        StringBuilder resolved = new StringBuilder();
        while ((token = getToken(s)) != null) {
            String tokenValue = null;
            String name = token.substring(1, token.length() - 1);
            if(name.equals("runtime-ASR"))
            {
                tokenValue = mySession.getPlatformSettings().getASR();       
            }
            else if(name.equals("runtime-Platform"))
            {
                tokenValue = mySession.getPlatformSettings().getPlatform();
            }
            else if (name.startsWith(EXTRNGRAMVAR)) {
				String varName = name.substring(EXTRNGRAMVAR.length());
				IVariableField field = mySession
						.getVariableField(new VariableName(varName));
				tokenValue = field.getStringValue();
			}
            // This is the same position getToken found, since indexOf returns the first
            // occurrence.
            int start = s.indexOf(token);
            // An unknown token, or one whose value is null, keeps only its opening percent, and
            // scanning resumes after it, so its closing percent may start the next token:
            // "%foo%bar" comes back unchanged.
            if (tokenValue == null) {
                resolved.append(s, 0, start + 1);
                s = s.substring(start + 1);
            } else {
                resolved.append(s, 0, start).append(tokenValue);
                // Scanning resumes after the whole token, so an inserted value is never expanded
                // again.
                s = s.substring(start + token.length());
            }
        }
        resolved.append(s);
        return resolved.toString();
    }
    
	public String getURL() {
		if (isExternal()) {
			ServletContext servletContext = mySession.getServlet()
					.getServletContext();
			String grammarClassName = this.getClass().getName();

			// The parameter is looked up by the runtime class name, so each subclass is configured
			// separately.
			String uri = servletContext.getInitParameter(grammarClassName);
			uri = resolveParameters(uri);

			try {
				// A relative address is resolved against the request URL; an absolute one replaces
				// it, as java.net.URL does.
				URL url = new URL(new URL(mySession.getRequestCopyURL()), uri);
				return url.toString();
			} catch (Exception e) {
				ReportInfo.alarm("Error",
						"Error constructing url for external grammar :" + uri,
						e, mySession);
			}
			return uri;
		}

		// The local file name is the simple name of fileName plus a suffix chosen by the generator
		// type: for fileName menu and suffix s, the result is menu-s.grxml.
		String name = IO.getSimpleName(getFileName());
		String rtAsr = mySession.getPlatformSettings().getASR();
		// The platform ASR name selects the generator type, which then selects the suffix.
		String rtGenType = (String) SCERT.ASR_TYPES_MAP.get(rtAsr);
		// If DTMF has been configured as native on the platform, generate
		// its type accordingly
		if (mode.equals("dtmf")) {
			PlatformSettings.DTMFMode dtmfasr = mySession.getPlatformSettings().getDTMFNative();
			if (dtmfasr == PlatformSettings.DTMFMode.LOCAL_SRGS_LITERALS) {
				rtGenType = "SRGS-Literals";
			} else if (dtmfasr == PlatformSettings.DTMFMode.LOCAL_SRGS_SISR) {
				rtGenType = "SRGS-SISR";
			}
		}
		String rtAsrExt = (String) SCERT.ASR_FILE_TYPES_MAP.get(rtGenType);
		name = name + "-" + rtAsrExt + "." + "grxml";
		if (languageLabel == null) {
			languageLabel = mySession.getCurrentLanguage();
		}
		// The finder for the language may rewrite the name before the session turns it into a URL.
		GrammarFinder finder = GrammarFinder.getGrammarFinder(languageLabel);
		name = finder.resolveResourceName(name);
		URL url = mySession.getFileURL(name);
		return url.toString();
	}

	
    public final void setCompatibility(String value)
	{
		compatibility = value;
	}

	public final String getCompatibility()
	{
		return compatibility;
	}
    
    public final String getWeight()
    {
        return weight;
    }
    
    public final void setFileName(String value)
	{
		fileName = value;
	}

    public final void setWeight(String value)
    {
        weight = value;
    }
	public String getMode() {
		return mode;
	}
	public String getOptions() {
		return options;
	}
	public String getType() {
		return type;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public void setOptions(String options) {
		this.options = options;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isBuiltin() {
		return builtin;
	}
	public void setBuiltin(boolean builtin) {
		this.builtin = builtin;
	}
	public String getRootLanguage() {
		return rootLanguage;
	}
	public void setRootLanguage(String rootLanguage) {
		this.rootLanguage = rootLanguage;
	}
	public String getBuiltinMode() {
		return builtinMode;
	}
	public void setBuiltinMode(String builtinMode) {
		this.builtinMode = builtinMode;
	}
	public String getFileName() {
		return fileName;
	}
	public String getMediaType() {
		String mt = resolveParameters(mediaType);
		return mt;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public void setSession(SCESession runtime) {
		this.mySession = runtime;
		
	}
	public boolean isExternal() {
		return external;
	}
	public void setExternal(boolean external) {
		this.external = external;
	}
    public boolean isEnabled()
    {
        return enabled;
    }
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }


    public void updateGrammar(SCESession runtime) {
        // do nothing
        
    }


    public List<String> getColumnIds() {
        return colIds;
    }
    public void addColName(String colId) {
        colIds.add(colId);
    }
    public ArrayList<String> getColIds() {
        return colIds;
    }
    public void setColIds(ArrayList<String> colIds) {
        this.colIds = colIds;
    }

    public boolean doNotEncodeQueryString() {
        return doNotEncodeQueryString;
    }
    public void setDoNotEncodeQueryString(boolean doNotEncodeQueryString) {
        this.doNotEncodeQueryString = doNotEncodeQueryString;
    }


    public void setLanguageLabel(String languageLabel) {
        this.languageLabel = languageLabel;
        
    }
}
