/*
 * Builds phrase URLs at request time from a base kept in a servlet context init parameter. The
 * constructor installs a nested generator whose generateURL resolves the base and appends the
 * phrase's file name. Bases are cached per parameter name in a static map shared by every
 * instance, while a base written as "name=..." is resolved on each call from the named session
 * variable. The returned base ends with "/".
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/** 
 * <CODE>ExternalPhrasesetPhrase</CODE> is an external phrase whose URL base is read from
 * a servlet context parameter.
 */
public final class ExternalPhrasesetPhrase extends ExternalPhrase {
    
    private static class ExternalPhraseURLGenerator implements DynamicURLGenerator {
        
        /**
         * Holds the raw init-parameter text, not the resolved base; writes happen under a lock and
         * keep the first value stored for a name.
         */
        private static Map<String, String> urlBaseMap = new HashMap<String, String>();
        
        /**
         * Checks the cache first; on a miss it walks session, servlet and servlet context,
         * throwing SCERuntimeException at the first missing link or when the parameter is absent
         * or empty.
         */
        private static String getURLBase(SCESession session, String contextParamName) {
            String urlBase = (String)urlBaseMap.get(contextParamName);
            if (urlBase != null) {
                return parseURLBase(session, urlBase);
            }
            if (contextParamName == null) {
                throw new SCERuntimeException("Context parameter name not set for phraseset external phrase URL base.");
            }
            
            if (session == null) {
                throw new SCERuntimeException("Invalid session");
            }
            HttpServlet servlet = session.getServlet();
            if (servlet == null) {
                throw new SCERuntimeException("Invalid servlet returned from session!");
            }
            ServletContext context = servlet.getServletContext();
            if (context == null) {
                throw new SCERuntimeException("Invalid servlet context returned from servlet!");
            }
            
            urlBase = (String)context.getInitParameter(contextParamName);
            if (urlBase == null || urlBase.length() == 0) {
                throw new SCERuntimeException("No url base found for phraseset in the web.xml.  Context param name: " + contextParamName);
            }
            
            // The re-check inside the lock keeps an entry stored by another thread instead of
            // overwriting it.
            synchronized (urlBaseMap) {
                if (urlBaseMap.get(contextParamName) == null) {                  
                    urlBaseMap.put(contextParamName, urlBase);
                }
            }
            
            return parseURLBase(session, urlBase);                                
        }
        
      private static String parseURLBase(SCESession session, String urlBase) {
            
            // Example: "prompts/en" becomes "prompts/en/"; "base=x" takes the value of session
            // variable "base", or "" when it does not exist, which then becomes "/".
            String returnURLBase = urlBase;
            
            // "name=..." form: the URL base is taken from the named session variable
            if (urlBase.contains("=")) {
                int ndx = urlBase.indexOf('=');
                String varName = urlBase.substring(0, urlBase.indexOf('='));
                IVariableField vf = session.getVariableField(new VariableName(varName));
                if (vf!=null)
                    returnURLBase = vf.getStringValue();
                else 
                    returnURLBase = "";
            }
            
            if (!returnURLBase.endsWith("/"))
                returnURLBase += "/";
            
            return returnURLBase;
      }
        
        private ExternalPhrase phrase = null;
        private String contextParamName = null;
        
        ExternalPhraseURLGenerator(ExternalPhrase phrase, String contextParamName) {
            this.phrase = phrase;
            this.contextParamName = contextParamName;
        }
        
        /**
         * Example: base "prompts/en/" and file name "hello.wav" give "prompts/en/hello.wav".
         */
        public String generateURL(SCESession session) throws SCERuntimeException {            
            return getURLBase(session, contextParamName) + phrase.getFileName();
        } 
    }
    
	public ExternalPhrasesetPhrase(String cpName) {
	    // The generator needs a reference to this object, which Java does not allow in the
	    // arguments of a super call, so it is set right after.
	    super((DynamicURLGenerator)null);     
	    
	    setUrlGenerator(new ExternalPhraseURLGenerator(this, cpName));
	}
	
}
