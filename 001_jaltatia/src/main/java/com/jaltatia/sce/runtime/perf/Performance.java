/*
 * Collects timing counters grouped first by a type string and then by an id, and creates each
 * Counter the first time update sees that pair. Recording is off by default: update returns at
 * once until setEnabled(true) is called. Each type constant joins a key and a display label with a
 * | character, and getDescriptionFromType pulls the label out.
 */
package com.jaltatia.sce.runtime.perf;

import com.jaltatia.sce.runtimecommon.ICounter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Performance {

    // unique types for the handlers
    public static final String PAGE_REQ_START = "___sage.pagerequest.start";

    public static final String PAGE_GEN = "_jaltatia-page-gen|Page Generation";

    public static final String WSOP = "_jaltatia-wsop|Web Service Operation";

    public static final String DBOP = "_jaltatia-dbop|Data Base Operation";

    public static final String REQ_BEGIN = "_jaltatia-request-begin|Request Begin";

    public static final String ICOP = "_jaltatia-icop|IC Operation";

    public static final String CTIOP = "_jaltatia-ctiop|CTI Operation";

    public static final String SERVLET_REQ = "_jaltatia-servlet-request|Servlet Request";

    public static final String UPDATE_CHOICE = "_jaltatia-update-choice|Update Choice";

    public static final String UPDATE_PROMPT = "_jaltatia-update-prompt|Update Prompt";

    public static final String UPDATE_GRAMMAR = "_jaltatia-update-grammar|Update Grammar";

    public static final String UPDATE_FIELD = "_jaltatia-update-field|Update Field";
    
    public static final String UPDATE_LINK = "_jaltatia-update-link|Update Link";    
    
    public static final String UPDATE_BRANCHES = "_jaltatia-update-branches|Update Branches";    
    
    public static final String SERVLET_IMPL = "_jaltatia-servlet-implementation|Servlet Implementation";
    
    public static final String UPDATE_PROPS = "_jaltatia-update-props|Update Props";
    
    public static final String CUSTOM_MLGENERATION = "_jaltatia-custom-mlgeneration|Markup lanugage generation";

    public static final String UPDATE_EVENTS = "_jaltatia-update-events|Update Events";
    
    public static final String REDIRECT_RQUES_TO_JSP = "_jaltatia-redirect-request-to-jsp";
  
    /**
     * Checked only at the start of update; clearAll and getCounterType act whether or not
     * recording is on.
     */
    private static boolean enabled = false;

    /**
     * The TreeMap keeps types sorted for getCounterTypes, and each inner map holds one counter per
     * id.
     */
    private static TreeMap<String, HashMap<String, ICounter>> counters = new TreeMap<String, HashMap<String, ICounter>>();

    public static synchronized void update(String type, long value, String id) {
        if (!enabled)
            return;

        // A null type or id is only reported as a printed stack trace; execution goes on to the
        // lookups below.
        if (type == null) {
            new Exception("type null").printStackTrace();
        }

        if (id == null) {
            new Exception("id null").printStackTrace();
        }

        HashMap<String, ICounter> servletBucket = counters.get(type);

        if (servletBucket == null) {
            servletBucket = new HashMap<String, ICounter>();
            counters.put(type, servletBucket);
        }
        
        ICounter counter = servletBucket.get(id);

        if (counter == null) {
            counter = new Counter(id);
            servletBucket.put(id, counter);
        }

        counter.update(value);
    }

    /**
     * Resets each counter in place instead of removing it, so every type and id stays listed with
     * zeroed values.
     */
    public static synchronized void clearAll() {
        Iterator iterator = counters.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            HashMap<String, ICounter> servletBucket = counters.get(key);

            Iterator iterator2 = servletBucket.keySet().iterator();

            while (iterator2.hasNext()) {
                String key2 = (String) iterator2.next();

                ICounter counter = servletBucket.get(key2);
                counter.clear();
            }
        }
    }

    public static String getDescriptionFromType(String type) {
        if (type == null)
            return "";

        // Returns the text after the first |; for example DBOP gives Data Base Operation, while a
        // type with no |, such as PAGE_REQ_START, comes back unchanged.
        int index = type.indexOf("|");

        if (index != -1) {
            return type.substring(index + 1);
        }

        return type;
	}    
    
    public static Collection<String> getCounterTypes() {
        // Returns the map's live key set view, so types added later also appear in it.
        return counters.keySet();
    }

	/**
	 * Unlike update, this creates an empty bucket for an unseen type even while recording is
	 * disabled; a null or empty type gives null.
	 */
	public static synchronized HashMap<String, ICounter> getCounterType(String type) {
		if (type == null)
			return null;

		if (type.length() == 0)
			return null;

		HashMap<String, ICounter> servletBucket = counters.get(type);

		if (servletBucket == null) {
			servletBucket = new HashMap<String, ICounter>();
			counters.put(type, servletBucket);
		}
		
		return servletBucket;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Performance.enabled = enabled;
    }
}
