/*
 * Looks up localized label strings in the resource bundle named flow.labels, either for the
 * default locale or for a given language and country.
 */
package com.jaltatia.sce.runtime.html;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *<P>
 *This class adds the ability to get multiple localized Strings from a properties file 
 *<P>
 */
public class ResourceBundleMgr {

    private static final String BUNDLE_LOCATION = "flow" ;
    private static final String BUNDLE_LABELS = "labels";

    public static String getString(String key) {
        // The bundle is requested on every call, relying on ResourceBundle's own caching. A
        // missing bundle or key throws MissingResourceException.
        ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_LOCATION+"."+BUNDLE_LABELS);
        return rb.getString(key);
    }
    
    public static String getString(String key, String language, String country) {
        Locale locale = new Locale(language, country);
        ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_LOCATION+"."+BUNDLE_LABELS, locale);
        return rb.getString(key);
    }
    
    //TEST
    public static void main(String[] args) {
        
        System.out.println(ResourceBundleMgr.getString("a"));
        System.out.println(ResourceBundleMgr.getString("a", "en", ""));
        
        
    }
}
