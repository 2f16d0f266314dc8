package com.jaltatia.sce.runtime;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtime.internal.Utils;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtime.varoperations.CaptureException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.ServletException;

/**
 * This class contains methods that are used by most AppServlets. This is a
 * base class for all AppServlets.
 * <p>
 *
 * @see AppServlet
 */

public abstract class AppDocument extends SCEServlet {

    /**
     * name of the property which holds the key to the list of text to speech
     * items
     */
    private static final String POSTGENPROP = "___sagepostgen";

    /** Specifies property to attach page submission */
    protected static final String SUBMIT_REQUEST_ATTR = "submit";

    /** Name of this servlet */
    protected String name;

    /**
     *     Caching
     */
    boolean cached = false;

    /** Indicates the need for the default disconnect handler. Ideally, this
     * value should be true for all documents except the Root of Application
     * and PostCDR, which must skip this feature.
     */
    private boolean needsDefaultDisconnectHandler = true;

    /**
     * Returns the post text items that needs to be generated, this is the same
     * as getProperty for key ___sagepostgen except a new list is
     * created and stored if a postgen list already doesn't exist
     *
     * @param mySession
     *                the session object
     * @return list of text to speech post items
     */
    public static ArrayList<IPostGenerator> getPostGen(SCESession mySession) {
        // The list is created on first use and stored in the session, so later calls return the
        // same list. Items stay queued until processRequest runs and clears them. A value of
        // another type under this property makes the cast throw ClassCastException.
        ArrayList<IPostGenerator> postItems = (ArrayList<IPostGenerator>) mySession
                .getProperty(POSTGENPROP);

        if (postItems == null) {
            postItems = new ArrayList<IPostGenerator>();
            mySession.setProperty(POSTGENPROP, postItems);
        }

        return postItems;
    }

    /** Constructor, initializes name */
    public AppDocument() {
        // The default name comes from Utils; setName may replace it later.
        name = Utils.getDefaultName(this);
    }

    /**
     * Return a collection of Link objects. This collection must not be cached,
     * it is produced each time it is called. <br>
     * This default implementation returns null. Override it when needed.
     *
     * @param mySession
     *                The v2 runtime session.
     * @return A Collection of links
     */
    public Collection getLinks(SCESession mySession) {
        // processRequest accepts null here and then generates no links.
        return null;
    }

    /**
     * Return a collection of Property objects. This collection must not be
     * cached, it is produced each time it is called. <br>
     * This default implementation returns null. Override it when needed.
     *
     * @param mySession
     *                The v2 runtime session.
     * @return A Collection of properties
     */
    public Collection getProperties(SCESession mySession) {
        return null;
    }

    /**
     * Return a collection of Event objects. This collection must not be cached,
     * it is produced each time it is called. <br>
     * This default implementation returns null. Override it when needed.
     *
     * @param mySession
     *                The v2 runtime session.
     * @return A Collection of events
     */
    public Collection getEvents(SCESession mySession) {
        return null;
    }

    /**
     * Update the links in the page. This function is called before the links
     * are used by the generator. The node is expected to alter the enabled flag
     * and the next attributes of the links. <br>
     * This default implementation does nothing. Override it when needed.
     *
     * @param links
     *                The A Collection of links returned from the call to
     *                getLinks(), or null if none were returned
     * @param mySession
     *                The v2 runtime session.
     */
    public void updateLinks(Collection links, SCESession mySession) {
        // do nothing by default
    }

    /**
     * Update the properties in the page. This function is called before the
     * properties are used by the generator. The node is expected to alter the
     * enabled flag and the value attributes of the properties. <br>
     * This default implementation does nothing. Override it when needed.
     *
     * @param properties
     *                The A Collection of properties returned from the call to
     *                getProperties(), or null if none were returned
     * @param mySession
     *                The v2 runtime session.
     */
    public void updateProperties(Collection properties,
            SCESession mySession) {
        // do nothing by default
    }

    /**
     * Update the events in the page. This function is called before the
     * events are used by the generator. The node is expected to alter the
     * enabled flag and the event processing attributes of the events. <br>
     * This default implementation does nothing. Override it when needed.
     *
     * @param events The A Collection of events returned from the call to
     *                getEvents(), or null if none were returned
     * @param mySession The v2 runtime session.
     */
    public void updateEvents(Collection events, SCESession mySession) {
        // do nothing by default
    }

    /**
     * This method is called at the start of each request, before the links
     * and events are updated. This default implementation does nothing.
     *
     * @param mySession
     *                The v2 runtime session.
     */
    public void requestBegin(SCESession mySession) {
    }

    /**
     * This method must be overridden in derived classes. It is called after
     * the links and events have been updated.
     *
     * @param generator
     *                the current application generator.
     * @param mySession
     *                The v2 runtime session.
     * @exception IOException
     *                    thrown by any data access.
     * @exception ServletException
     *                    thrown by any data access.
     */
    abstract void handleRequest(IOutputGenerator generator, SCESession mySession)
            throws IOException, ServletException;

    /**
     * This function is called to determine if the appdocument should emit data
     * as it's executing or only at its end.
     *
     * @return Whether generator content should be flushed each block end.
     */
    public boolean getAutoFlush() {
        return false;
    }

    /**
     * Hook that renderAll runs before it reads the page list; the default does nothing.
     */
    void prepareRendering(SCESession mySession) {
        //do nothing.
    }
    /**
     * Returns whether a web-capable AppDocument should be forwarded to the
     * JSP page. By default, always forwarding to the JSP page. Over-ride for
     * non-forwarding behavior, as required.
     *
     * @param mySession The session.
     * @return true by default.
     */
    protected boolean hasWebPage(SCESession mySession) {
       return true;
    }

    /**
     * Determines if this is a web-capable application.
     * @param mySession the current session
     * @return true if the runtime nature is "web"
     */
    protected final boolean isWebNature(SCESession mySession) {
        // The context must define "runtime-nature". If it is missing, getInitParameter returns
        // null and the comparison throws NullPointerException.
        String runtimeNature = mySession.getServlet().getServletContext().getInitParameter("runtime-nature");
        
        return (runtimeNature.equalsIgnoreCase("web"));
    }

    /**
     * Returns true when the web path has handled the request. processRequest then returns before
     * generator.begin, so links, events, handleRequest and post generators are all skipped.
     */
    protected boolean renderAll( SCESession mySession)
    {
        LinkedList<String> pageList;

        if (isWebNature(mySession)) {

            long begin = System.currentTimeMillis();
            try {
                prepareRendering(mySession);
                pageList = (LinkedList<String>) mySession.getProperty("OD_parameter_web_page_ordered_list");

                // When the request youa re serving is a back-up we truncate the list from the item we are backing up to
                if (pageList == null)
                {
                    pageList = new LinkedList<String>();
                    mySession.setProperty("OD_parameter_web_page_ordered_list", pageList);
                }
                else
                {
                    // remove the element matching this page and every element after it

                    boolean f = false;

                    // Truncates at this page's URL. For [A, B, C], revisiting B leaves [A], and B
                    // is appended again below, giving [A, B]. This matching relies on getCodedUrl
                    // returning the same string on every request.
                    for ( Iterator it = pageList.iterator(); it.hasNext();)
                    {
                        String n = (String) it.next();

                        if ( n.equals( getCodedUrl( getServletName(), mySession)))
                            f = true;

                        if ( f)
                            it.remove();
                    }
                }

                // After truncation, the last entry is the previous page. If the list is empty, the
                // property keeps whatever value it had before.
                if ( pageList.size() > 0)
                    mySession.setProperty(
                            "___OD_parameter_web_page_last",
                            pageList.getLast());

                // Only documents with a web page are recorded in the history. Blocks are not.
                if (hasWebPage(mySession)) {
                        pageList.add( getCodedUrl( getServletName(), mySession));
                    if (mySession.getCDR_SDRMap() != null)
                        mySession.getCDR_SDRMap().addInteraction();

                    String simulation = mySession.getRequest().getParameter("simulation");
                    // The flag is only ever set here, never cleared, so once a request sends
                    // simulation=true it stays set for the session.
                    if ((simulation != null) && (simulation.equalsIgnoreCase("true"))) {
                        mySession.setProperty("___OD_parameter_web_simulation", "true");
                    }

                    // The mere presence of a json parameter, even with an empty value, selects the
                    // JSON reply instead of the JSP forward.
                    String json = mySession.getRequest().getParameter("json");
                    if (json != null) {
                        sendJsonData(mySession);
                    } else {
                        forward(mySession, "jsp/" + getServletName() + ".jsp");
                    }
                    mySession.setForwardRedirect(false);
                } else {
                    // Embedded/Tunneled Block: Forward to next AppDoc on the layer, i.e. up the click chain.
                    Object submit = mySession.getRequest().getAttribute(SUBMIT_REQUEST_ATTR);
                    // A Submit is forwarded on the server, and a String is sent as a client
                    // redirect. Null or any other type sends nothing.
                    if (submit instanceof Submit) {
                         forward(mySession, ((Submit) submit).getNext());
                         // We are a Block; rewrite a client-redirect; done for forwards above.
                         mySession.setForwardRedirect(false);
                    } else if (submit instanceof String) {
                        redirect(mySession, (String) submit);
                    }
                }

            } catch (IOException e) {
                mySession.throwRTException("Problem redirecting request to jsp page for node" + getServletName(), e);
            } catch (ServletException e) {
                mySession.throwRTException("Problem redirecting request to jsp page for node" + getServletName(), e);
            }
            long end = System.currentTimeMillis();
            // The recorded time covers prepareRendering through the forward or redirect.
            Performance.update("_jaltatia-redirect-request-to-jsp",
                    end - begin,
                    mySession.getServlet().getServletName());
            return true;
        }
        return false;
    }

    /**
     * Handler for all application document processing. All document subtypes
     * route traffic through here.
     *
     * @param mySession   the current session.
     * @throws ServletException
     * @throws IOException
     */
    @Override
    final void processRequest(SCESession mySession)
            throws ServletException, IOException {

        // Are we handling a throw?
        String eventName = (String) mySession.getProperty("___sagereturnerrorhitevent");
        // Both error properties are removed before forwarding, so the next pass through here does
        // not forward to the error throw again. Their values are handed on under the throw-item
        // property names.
        if (eventName != null) {
            String message = (String) mySession.getProperty("___sagereturnerrorhitmessage");

            // Clear this for error handling(just in case we get another return)
            mySession.removeProperty("___sagereturnerrorhitevent");
            mySession.removeProperty("___sagereturnerrorhitmessage");

            // go to the generic error handling code
            //might as well reuse this
            mySession.setProperty("___sagereturnerrorthrowitemforthrowservletevent", eventName);
            mySession.setProperty("___sagereturnerrorthrowitemforthrowservletmessage", message);

            forward(mySession, "JaltatiaReturnErrorThrow");
            return;
        }

        // The generator is obtained outside the try so the catch block can reset it and reuse it
        // for the error page.
        IOutputGenerator generator = OutputGenerator.getInstance(mySession);

        // Tell the generator whether secure transport is required for this document.
        generator.setSecureFetch(isSecureFetch());

        try {
        	// The superclass step runs inside the try, so its failures also produce the error
        	// page.
        	super.processRequest(mySession);
        	long begin, end;
            begin = System.currentTimeMillis();
            requestBegin(mySession);
            end = System.currentTimeMillis();
            Performance.update("_jaltatia-request-begin|Request Begin",
                    end - begin,
                    mySession.getServlet().getServletName());

            // One map per session is reused and cleared on every request, including web requests
            // that return early below. Entries never carry over from one request to the next.
            HashMap<String, String> eventInfo = (HashMap<String, String>) mySession.getProperty("___sageeventinfo");

            if (eventInfo == null) {
                eventInfo = new HashMap<String, String>();
                mySession.setProperty("___sageeventinfo", eventInfo);
            }
            eventInfo.clear();

			if ( renderAll( mySession))
				return;

			generator.begin(this);

            Collection links = getLinks(mySession);
            begin = System.currentTimeMillis();
            updateLinks(links, mySession);
            end = System.currentTimeMillis();
            Performance.update("_jaltatia-update-link|Update Link",
                    end - begin,
                    mySession.getServlet().getServletName());

            // Disabled links produce no output, and a null collection produces nothing.
            if ( links != null) {

                for (Iterator iter = links.iterator(); iter.hasNext();) {
                    Link link = (Link) iter.next();
                    if (link.isEnabled()) {
                        link.generate(generator);
                    }
                }
            }
            Collection events = getEvents(mySession);
            begin = System.currentTimeMillis();
            updateEvents(events, mySession);
            end = System.currentTimeMillis();
            Performance.update("_jaltatia-update-events|Update Events",
            		end - begin,
                    mySession.getServlet().getServletName());

            // The default handler is added only after updateEvents, so subclasses never see it
            // there. It is added only for speech interactions, only when the flag is set, and
            // never for Root.
            if (needsDefaultDisconnectHandler() &&  !(this instanceof Root) &&
                mySession.getMessageType() == SCESession.MessageType.speech) // Only for Voice Interactions
            {
                if (events == null)
                    events = new ArrayList();
                events.add(new OnDisconnect("JaltatiaDefaultDisconnectHandler", false));
            }
            // odd, puting the events in a property, this is cleared at the bottom of this function.
            mySession.setProperty("dd.appdoc.completedevents", events);
            // The events are published before handleRequest so code running inside it can read
            // them. The finally block removes them on every exit path.
            handleRequest(generator, mySession);


            // Post generators run after the document body and before end. The list is then
            // cleared, so each queued item runs only once.
            ArrayList<IPostGenerator> postItems = getPostGen(mySession);
            for (IPostGenerator item : postItems)
                item.postGenerate(generator);

            postItems.clear();

            generator.end(this);
            generator.send(this);

            //Need to set exit timer if root, and this is return.
            if ((!mySession.isTerminationURLEnabled()) && (mySession.isRootApplicaiton()) && (this instanceof Return)) {
            	mySession.setExitTimer();
            }

            
        } catch (Throwable t) {
            try {
                // clean up the trace info, if that was enabled
                DebugInfo info = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
                if (info != null) {
                	info.unhandledError(mySession);
                }

            	new CaptureException(t).evaluate(mySession);
                //keep a trace in case a debugger is not connected.
                System.out.println("***** Saw exception, tracing before report");
                t.printStackTrace(System.out);
                System.err.println("***** Saw exception, tracing before report");
                t.printStackTrace(System.err);
                // If the request is no longer valid for this class, no error page is rendered, and
                // the traces printed above are to be ignored.
                if (!mySession.isRequestStillValid(this.getClass(), true)) {
                    System.out.println("*** Abandoning thread sessionid [" + mySession.getSessionId() + "], request invalid AppDOcument, ignore trace above");
                    System.err.println("*** Abandoning thread sessionid [" + mySession.getSessionId() + "], request invalid AppDOcument, ignore trace above");
                    return;
                }

                String message = "Error processing request";
                ReportInfo.alarm("Error", message, t, mySession);
                // TraceInfo takes an Exception, so an Error is wrapped first.
                TraceInfo.trace(4, message, (t instanceof Exception) ? (Exception) t : new Exception(t), mySession);

                // Reset discards any partial output before the error page is generated.
                generator.reset();
                generator.begin(this);
                generator.programmErrorBegin(message, t);
                generator.programmErrorEnd(message, t);

                //PostGenerators need to added to generator, just because an exception occurred shouldn't mean
                // they are not run.
                ArrayList<IPostGenerator> postItems = getPostGen(mySession);
                for (IPostGenerator item : postItems)
                    item.postGenerate(generator);

                postItems.clear();

                generator.end(this);
                generator.send(this);
            } catch (Throwable t2) {

                // catch here to allow session clean up, avoids nested exceptions.

                System.out.println("Fatal Error : caught exception [" + 
                                   t2 + "] while trying to report applicaiton exception [" +
                                   t + "]");
                System.err.println("Fatal Error : caught exception [" +
                                   t2 + "] while trying to report applicaiton exception [" +
                                   t + "]");

            	// If reporting fails, the original throwable is rethrown wrapped. The secondary
            	// failure is only printed.
            	throw new RuntimeException(t);
            }
        } finally{
        	/* cleanup the property set in case the code wishes to call getEvents/getLinks/getProperties
        	 */
        	mySession.removeProperty("dd.appdoc.completedevents");
		}
    }

    /**
     * Returns the name of this application document.
     *
     * @return the name <br>
     */
    public final String getName() {
        return name;
    }

    /**
     * Sets the name of this application document. It will be filled in by a
     * default value when instantiated and is only changed when the user
     * explicitly changes it.
     *
     * @param name
     *                The new name.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * convenience method to determine if this object can be reused, it
     * returns false unless caching was enabled
     */
    public boolean isCached() {
        return cached;
    }

    /**
     * convenience method to enable caching of the object
     */
    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * Implementation of custom, bundle-defined getter allowing retrieval of visual root attributes.
     * @return the root attributes, null by default
     */
    public String getAppRootAttr(){
    	return null;
    }

    /**
     * processRequest reads this flag. According to the field's comment, the Root and PostCDR
     * documents are the ones meant to turn it off.
     */
    public boolean needsDefaultDisconnectHandler() {
        return needsDefaultDisconnectHandler;
    }

    public void setNeedsDefaultDisconnectHandler(boolean needsDefaultDisconnectHandler) {
        this.needsDefaultDisconnectHandler = needsDefaultDisconnectHandler;
    }

    /**
     * get the coded url to this servlet, handling secure fetch.
     * @param next path to
     * @param mySession current session
     * @return coded url
     */
    protected String getCodedUrl( String next, SCESession mySession) {

	// Transform URL for secure-transfer, if required
	if (isSecureFetch()) {
	    try {
		URL reqURL;
		String requestUrlStr = mySession.getRequestCopyURL();
		if (requestUrlStr.startsWith("http://"))
		{
		    requestUrlStr = "https" + "://" + requestUrlStr.substring(7);
		}
		reqURL = new URL(requestUrlStr);
		IApplicationConfiguration config = Toolkit.getConfig();
		IProxySettings settings = config.getProxySettings();
		// Port 8443 is used when the configured secure fetch port is empty. A non-numeric setting
		// throws NumberFormatException, which the MalformedURLException handler below does not
		// catch.
		int port = 8443;
		if (settings.getSecureFetchPort().length() > 0) {
		    port = Integer.parseInt(settings.getSecureFetchPort());
		} else if (mySession.isDDTraceEnabled()) {
		    mySession.getTraceOutput().writeln(3, "Secure Fetch enabled, using default port 8443");
		}
		reqURL = new URL(reqURL.getProtocol(), reqURL.getHost(), port, reqURL.getFile());
		URL nextURL = new URL(reqURL, next);
		next = nextURL.toString();
	    } catch (MalformedURLException e) {
	    	mySession.throwRTException("MalformedURL generating secure fetch", e);
	    }
	}


    	String showId = mySession.getServlet().getServletContext().getInitParameter("HideSessionIdOnURL");
    	// When HideSessionIdOnURL is "true" in any letter case, the URL is returned without a
    	// session id.
    	if("true".equalsIgnoreCase(showId)){
    		return next;
    	}

    	// transform the URL to include  the id of the session,
    	// this is required for servers that require some sort
    	// of sticky session support, or when cookies are not enabled.

    	if (next.indexOf('?') == -1){
    		return next + "?" + "___DDSESSIONID" + "=" + mySession.getEncodedSessionId();
    	}else{
    		return next + "&amp;" + "___DDSESSIONID" + "=" + mySession.getEncodedSessionId();
    	}
    }

}
