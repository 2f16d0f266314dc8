package com.jaltatia.runtime.platforms;

import com.jaltatia.sce.runtime.ILanguage;
import com.jaltatia.sce.runtime.ILocaleFormatter;
import com.jaltatia.sce.runtime.internal.ASRTTSFinder;
import com.jaltatia.sce.runtime.internal.LocaleFinder;
import com.jaltatia.sce.runtimecommon.IPlatformClientToolkit;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.vp.ws.EPMWebServicesClientBase;
import com.jaltatia.vp.ws.EPMWebServicesClientFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Utilities to access features
 */
public class Toolkit
{

    /**
     * Any failure while looking up the language class, including an unknown language, is rethrown
     * as SCERuntimeException naming the language. This method never returns null from its catch.
     */
    private static ILanguage getLangClass( String language) {
        ILanguage langClass = null;
        try {   
            langClass = (ILanguage)ASRTTSFinder.getASRTTSFinder( language).getInstance( "ASR_TTS_Language");
            return langClass;
        }catch ( Exception e) {
            throw new SCERuntimeException( "Language [" + language + "] does not exits", e);
        }
    }

    /**
    * Get the current language of this session, in TTS language format, for example "fr-FR". For information about the
    * format of this string, see Type.Language.
    *
    * @param mySession the session to search for the current language
    * @return a string representing the current language.
    */
    public static String getCurrentLanguageTTS( SCESession mySession)
    {
        // Getting the language has a side effect: a session with no current language is given its
        // default first, so getLangClass never receives null here.
        if ( mySession.getCurrentLanguage() == null)
        {
            mySession.setDefaultLanguage();
        }

        return getLangClass( mySession.getCurrentLanguage()).getTTSLanguage();
    }

    /**
     * Get the current language of this session, in localization language format, for example "fr". For information about the
     * format of this string, see Type.Language.
     *
     * @param mySession the session to search for the current language
     * @return a string representing the current language.
     */
    public static String getCurrentLanguageLocalization( SCESession mySession)
    {
        if ( mySession.getCurrentLanguage() == null)
        {
            mySession.setDefaultLanguage();
        }

        return getLangClass( mySession.getCurrentLanguage()).getLocalizationLanguage();
    }

    /**
     * Get a language of this session, in localization language format, for example "fr". For information about the
     * format of this string, see Type.Language.
     *
     * @param language value for localization language to be returned
     * @return a string representing the current language.
     */
    public static String getLanguageLocalization( String language)
    {
        // A null language returns null instead of throwing. Any other language that cannot be
        // found still throws SCERuntimeException.
        if ( language != null)
            return getLangClass( language).getLocalizationLanguage();
        return null;
    }


    /**
    * Get the current language of this session, in ASR language format. For information about the format of this string,
    * see Type.Language.
    *
    * @param mySession the session to search for the current language
    * @return a string representing the current language.
    */
    public static String getCurrentLanguageASR( SCESession mySession)
    {
        if ( mySession.getCurrentLanguage() == null)
        {
            mySession.setDefaultLanguage();
        }

        return getLangClass( mySession.getCurrentLanguage()).getASRLanguage();
    }


    /**
     * Fetch an instance of the formatter for the current language. This can be used to format Gregorian date and
     * times.
     *
     * @param mySession the session to search for the current language
     * @return the language formatter
     */
    public static ILocaleFormatter getFormatter( SCESession mySession)
    {
        ILocaleFormatter formatter;

        // Every exception is swallowed and null is returned, including the SCERuntimeException for
        // an unknown language, so callers must check for null. The lookup key is lowercased, for
        // example "FR" becomes "fr".
        try
        {
           formatter = 
                        ( ILocaleFormatter)LocaleFinder.getLocaleFinder( Toolkit.getCurrentLanguageLocalization( mySession).toLowerCase()).getInstance( "FormatLocale");
        }
        catch ( Exception e)
        {
            formatter = null;

        }

        return formatter;
    }

    /**
     * Fetch an instance of the formatter for the specific language. This can be used to format Gregorian date and times.
     *
     * @param language the language to get the formatter for
     * @return the language formatter
     */
    public static ILocaleFormatter getFormatterByLanguage( String language)
    {
        ILocaleFormatter formatter;

        try
        {
            // A null language makes getLanguageLocalization return null, so toLowerCase throws
            // NullPointerException. That is caught, and this method returns null.
            formatter = 
                         ( ILocaleFormatter)LocaleFinder.getLocaleFinder( Toolkit.getLanguageLocalization( language).toLowerCase()).getInstance( "FormatLocale");
        }
        catch ( Exception e)
        {
            formatter = null;

        }

        return formatter;
    }

    /**
     * Only the exact, case-sensitive names "Experience Portal" and "Voice Portal" get a toolkit.
     * Any other value, including null, returns null.
     */
    public static IPlatformClientToolkit getPlatformClientToolkit(String platform) {
        if ("Experience Portal".equals(platform) ||
            "Voice Portal".equals(platform)) {
	        // Each call returns a new toolkit, and each initializeClient call creates a new client
	        // for that request.
	        return new IPlatformClientToolkit() {
		        public EPMWebServicesClientBase initializeClient(HttpServletRequest request) {
		            EPMWebServicesClientBase client = EPMWebServicesClientFactory.createEPMWebServicesClient(request);
		            return client;
		        }
	        };
        }
        return null;
    }
}
