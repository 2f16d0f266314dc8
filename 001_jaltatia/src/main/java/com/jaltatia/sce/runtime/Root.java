/*
 * Writes the root document between rootBegin and rootEnd. It updates and generates the application
 * properties and applies the ASR vendor property to the platform settings. It then generates the
 * completed events stored in the session.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * Describes the root section of the DD.
 * It represents the section of the Dialog Designer (DD) that contains application wide items,
 * such as properties and completed events.
 */
public class Root extends AppDocument {
	
	// the root has no data actions
    @SuppressWarnings("unchecked")
	public Collection getDataActions(SCESession mySession) {
		return null;
	}
    
    public void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException {
		generator.rootBegin(this);
		Collection properties = getProperties(mySession);
		
        long start = System.currentTimeMillis();
        // Properties are updated before any is generated, so each generate call sees updated
        // values. The time spent is recorded under the servlet's name.
        updateProperties (properties, mySession);
        long stop = System.currentTimeMillis();
        Performance.update("_jaltatia-update-props|Update Props" , stop - start, mySession.getServlet().getServletName());
        
        String asrVendorProp = null ;
		if(properties!=null) {
			Iterator iter = properties.iterator();
			while(iter.hasNext()) {
				Property property = (Property)iter.next();
				property.generate(generator);
				// The name match ignores case. If several properties match, the last one wins.
				if (property.getName().equalsIgnoreCase("com.jaltatia.asr.vendor"))
				{
					asrVendorProp = property.getValue() ;
				}
			}
		}		
		
		if (asrVendorProp != null)
		{
			// The vendor value is lowercased before lookup. An unknown vendor leaves the platform
			// ASR setting unchanged.
			String asr = (String)SCERT.ASR_EP_OD_TYPES_MAP.get(asrVendorProp.toLowerCase());
			if(asr != null)
				mySession.getPlatformSettings().setASR(asr);
		}
		
		// process completed events
		Collection<Event> events = (Collection<Event>)mySession.getProperty("dd.appdoc.completedevents");
		if (events != null) {
			// All events get this update before any of them is generated.
			Event.updateForThresholdOne(events, generator.getMySession());
			for (Event event:events) {
				event.generate(generator);
			}
		}
		
		generator.rootEnd(this);
	}
}
