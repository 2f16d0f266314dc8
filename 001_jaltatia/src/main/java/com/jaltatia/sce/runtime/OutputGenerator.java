package com.jaltatia.sce.runtime;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.textxml.OutputGeneratorHtml;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.ServletContext;

/**
 * OutputGenerator
 * 
 *   General Utilities that are used to generate pages.
 *   
 */
public abstract class OutputGenerator implements IOutputGenerator
{    
	/* Header element for user agent */
	public static final String USER_AGENT = "User-Agent";
	
	/* Header element for Jaltatia generated request */
	public static final String JALTATIA_GENERATOR = "Jaltatia-Generator";

	/* User agent value for HTML requests */
	public static final String HTML_BROWSER = "Mozilla";
	
	/* User agent value for Jaltatia text browser */
	public static final String JALTATIA_TEXT_BROWSER = "Jaltatia Text Browser/1.0";
	
	/* User agent value for JCS request */
	public static final String JALTATIA_DATA = "Jaltatia-Data";

	public enum DefaultGenerators { defaultsms, defaultemail, defaultwebchat, defaultim }
	
	private static final String USE_HTTPS_CONTEXTPARAM = "usehttps";
	
    /** Session related variables */
	public SCESession mySession;

	/** Where generated to */
	public PrintStream    out;
	protected ByteArrayOutputStream bytes;

	private long start; // time at the start of the page generation

	protected boolean isSecureFetch = false;
	
	/** Are we currently working on generating the Root doc?
	 * This may be an issue for running a flow via text message
	 * since we have to restart the doc from the start. */
	protected boolean inRoot = false;
    /**
     * Get the correct generator based on the user agent String
     * @param mySession
     * @return
     */
	public static IOutputGenerator getInstance(SCESession mySession) {
		// Requires a User-Agent header. The checks run in order and the first match wins, so an
		// agent holding both "Jaltatia-Data" and "Mozilla" gets the data generator. Any agent that
		// matches none of them gets the VXML generator.
		String agent = mySession.getRequest().getHeader(USER_AGENT);
		// Reset on every lookup. Only the allow-html-mode branch below sets it to true.
		mySession.setProperty("___sageishtmlmode", new Boolean(false)); // assume false by default
		if (agent.indexOf(JALTATIA_DATA) != -1)
		{
		    return new com.jaltatia.sce.runtime.data.OutputGenerator(mySession);
		}
		else if (agent.indexOf(JALTATIA_TEXT_BROWSER) != -1)
		{
			// need to create a generator based on the Jaltatia-Generator header
			String generatorName = mySession.getRequest().getHeader(JALTATIA_GENERATOR);
			try
			{
				DefaultGenerators gen;
				// A name outside DefaultGenerators makes valueOf throw IllegalArgumentException,
				// which sends the lookup on to the class-name path below.
				gen = DefaultGenerators.valueOf(generatorName);
				switch(gen)
				{
					case defaultsms:
						return new com.jaltatia.sce.runtime.textxml.OutputGenerator(mySession);
					case defaultemail:
						return new com.jaltatia.sce.runtime.textxml.OutputGenerator(mySession);
	                // defaultwebchat and defaultim are valid enum names but have no generator, so
	                // they end up here.
	                default:
	                    // Channel type not known or supported
	                    throw new SCERuntimeException("Channel Type "+gen+" not supported");
	            }
			}
			catch (IllegalArgumentException iae) 
			{
				// maybe it is a user supplied generator?
				try
				{
					// The class is loaded without being initialised. It must implement
					// IOutputGenerator and have a public constructor taking an SCESession. Any
					// failure on this path is reported as "not found".
					Class<? extends IOutputGenerator> genClass = Class.forName(generatorName, false,
							OutputGenerator.class.getClassLoader()).asSubclass(IOutputGenerator.class);
					Constructor<? extends IOutputGenerator> constructor = genClass.getConstructor(SCESession.class);  
					return constructor.newInstance(mySession);
				} 
				catch (Exception e)
				{
					throw new SCERuntimeException("Generator class "+generatorName+" not not found");
				}
			}
		}
		else if (agent.indexOf(HTML_BROWSER) != -1) {

			ServletContext context = mySession.getServlet().getServletContext();
			String nature = context.getInitParameter("runtime-nature");
			// The runtime-nature init parameter must be set for browser requests.
			if (nature.equalsIgnoreCase("speech")) {
				// The VXML-in-HTML request parameter is checked before allow-html-mode, so it wins
				// when both apply.
				String showVXML = mySession.getRequest().getParameter("__Dialog__Designer__VXMLINHTML");
				if (showVXML != null && showVXML.equalsIgnoreCase("true")) {
					return new com.jaltatia.sce.runtime.vxml.OutputGenerator(mySession);
				}

				boolean allowHTMLMode = Boolean.parseBoolean(
						context.getInitParameter("allow-html-mode"));
				if (allowHTMLMode) {
					mySession.setProperty("___sageishtmlmode", new Boolean(true));
					return new com.jaltatia.sce.runtime.html.OutputGenerator(mySession);
				}

				return new OutputGeneratorHtml(mySession);
			}

			return new OutputGeneratorHtml(mySession);
		}
		else
		{
		    return new com.jaltatia.sce.runtime.vxml.OutputGenerator(mySession);
		}
	}

    /** Class constructor
	 * @param mySession the session the output is generated for
	 */
	public OutputGenerator(SCESession mySession)
	{
		this.mySession = mySession;
		// Output is buffered in memory. Nothing reaches the response until send(), which lets
		// send() know the byte length before writing.
		bytes = new ByteArrayOutputStream(1024);
		try
		{
		    // UTF-8 here must match the charset send() uses to decode the buffer.
		    out = new PrintStream(bytes, false, "UTF-8"); 
	    } 
		catch (UnsupportedEncodingException e) 
		{
		    mySession.throwRTException("Error Unsupported Encoding",e);
	    } 
		// send() measures page generation time from this point.
		start = System.currentTimeMillis(); // starting page generation
	}
    
    public void setSecureFetch(boolean secure) 
    {
        isSecureFetch = secure;
    }

	/**
	 * Traces only when both localddtrace and showxml are enabled. isPrivate is unboxed, so it must
	 * not be null.
	 */
	private void logBody(String body, Boolean isPrivate) 
	{
		if ( mySession.getRuntimePropertyEnabled("localddtrace")  &&
			 mySession.getRuntimePropertyEnabled("showxml") ) 
        {
			if (isPrivate)
			{
			    mySession.getTraceOutput().writeln(1, "*** VXML output skipped due to privacy ***");
			}
			else
			{
				// showxmlroot defaults to "once". For AppRoot, "once" traces the first reply per
				// application in this session (the key includes the app name), and "never" traces
				// none.
				String value = mySession.getRuntimeProperty("showxmlroot");
				if (value == null)
					value = "once";
				if (mySession.getCurrentLocationId().equalsIgnoreCase("AppRoot"))
				{
					if (value.equalsIgnoreCase("once"))
					{
						String p = "___sageroottraced" + mySession.getAppName();
						String s = (String) mySession.getProperty(p);
						if (s != null)
							return;
						mySession.setProperty(p, p);
					}
					else if (value.equalsIgnoreCase("never"))
						return;
				}
				String myBody = new String(body);
				// When the root is inlined and its marker is set (or the mode is "never"), the
				// root part is cut from the trace. The trace keeps everything up to two characters
				// past metaMarker and resumes two characters past endMarker. If either marker is
				// missing, the body is left unchanged.
				if (mySession.getRuntimePropertyEnabled("xmlrootinline") && 
					(value.equalsIgnoreCase("once") || value.equalsIgnoreCase("never")) )
				{
					String p = "___sageroottraced" + mySession.getAppName();
					String s = (String) mySession.getProperty(p);
					if ((s != null) || (value.equalsIgnoreCase("never")))
					{
						String metaMarker = ", Jaltatia\"/>";
						String endMarker =  "Jaltatia Aura Orchestration Designer Root End\"/>";
						int index = myBody.indexOf(metaMarker);
						if (index != -1)
						{
							index+= (metaMarker.length()+2);
						  	String traceBody = myBody.substring(0, index);
							index = myBody.indexOf(endMarker);
							if (index != -1)
							{
								index+= (endMarker.length()+2);
								traceBody = traceBody + myBody.substring(index);
								myBody = traceBody;
							}
						}
					}
					mySession.setProperty(p, p);
				}
				int index = 1, lineNo = 0, last = 0;
				ByteArrayOutputStream lineNoBytes = new ByteArrayOutputStream(1024); 
				PrintStream lineNoOut = null;
				try 
				{
					lineNoOut = new PrintStream(lineNoBytes, false, "UTF-8");
				} 
				catch (UnsupportedEncodingException e1) 
				{
				    mySession.throwRTException("Error Unsupported Encoding",e1);
				}
				// CR becomes a space and LF becomes '^' so the loop can split on '^'. A literal
				// '^' in the body also starts a new line. Example: "a\r\nb" becomes "a ^b" and is
				// traced as "0:a " and "1:b".
				myBody = myBody.replace('\r', ' ');
				myBody = myBody.replace('\n', '^');
				mySession.getTraceOutput().writeln(1, "*** Reply for [" + mySession.getRequestCopyURI() + "] ***");
				do
				{
					index = myBody.indexOf('^', last);
					String line = "";
					if (index != -1)
					{
						line = lineNo + ":";
						line += myBody.substring(last, index);
						lineNoOut.println(line);
						last = index+1;
					}
					else
					{
						line = lineNo + ":";
						line += myBody.substring(last);
						lineNoOut.println(line);
					}
					lineNo++;
				} while (index != -1);
				try 
				{
					mySession.getTraceOutput().writeln(1,lineNoBytes.toString("UTF-8"));
				} 
				catch (UnsupportedEncodingException e) 
				{
				    mySession.throwRTException("Error logging trace information",e);
				}
			}	
       	}
    }
	
    /**
     * Throws away everything generated so far and starts a fresh buffer.
     */
    public final void reset()
    {
        try 
		{
			out.close();
			bytes.close();
	        bytes = new ByteArrayOutputStream();
			try 
			{
			      out = new PrintStream(bytes, false, "UTF-8");
		    } 
			catch (UnsupportedEncodingException e) 
			{
			    mySession.throwRTException("Error Unsupported Encoding",e);
		    } 
        } 
        catch (IOException e) 
        {
		    mySession.throwRTException("Error resetting response",e);
        } 
    }
    /**
	 * send the content out over the network
	 * @param document the document that was generated
	 */
	public final void send(AppDocument document)
	{
		try
		{
			long stop = System.currentTimeMillis();
			Performance.update("_jaltatia-page-gen|Page Generation",
	                       (stop - start), mySession.getServlet().getServletName());
			out.close();
			bytes.close();
			String noXml = null;
			Boolean isPrivateTrace = (Boolean)mySession.getProperty("___sagenovxmltrace");
			boolean isPrivate;
			if (isPrivateTrace == null)
				isPrivate = false;
			else
				isPrivate = isPrivateTrace.booleanValue();
			// These flags are one-shot. They are removed so they affect only this reply.
			mySession.removeProperty("___sagenovxmltrace");
			// forcevxmldisplayonsecure overrides the privacy flag.
			if (mySession.getRuntimePropertyEnabled("forcevxmldisplayonsecure"))
				isPrivate = false;
			boolean skipLog = false;
			noXml = (String)mySession.getProperty("___sageredirectnoxml");
			mySession.removeProperty("___sageredirectnoxml");
			if (noXml != null)
				skipLog = true;
			// If the session is not valid for this current request type,
			// skip to send data and skip session updating
			if (document != null && !mySession.isRequestStillValid(document
					.getClass(),
					!mySession.getTOSFrame().isLocalCall()
					&& mySession.getMessageType() == SCESession.MessageType.speech))
			{
			    // We want to allow this to log events EVEN in cases where the
			    // session is no longer valid. This occurs when we have published
			    // data that results in a reply. In true asynchronous cases, the 
			    // publish can occur while the call flow is executing. This can 
			    // result in events that are logged (by an event listener) being
			    // dropped since the session becomes invalid. We log the event
			    // and just skip sending a reply.
				if (!mySession.getTOSFrame().isLocalCall()
					&& mySession.getMessageType() == SCESession.MessageType.speech)
					return;
				// Local calls and non-speech messages still get a reply, but without the trace,
				// and the forward redirect flag is left set.
				skipLog = true;
			}
			setContentType(mySession.getResponse());
			PrintWriter output = mySession.getResponse().getWriter();
			// Content-Length must be the UTF-8 byte count, taken from the buffer rather than the
			// decoded string. Non-ASCII text makes the two differ.
			int responseLength = bytes.size();
			String body = bytes.toString("UTF-8");
			// if we have a redirect due to a stop, we don't log the trace
			if (skipLog == false)
				logBody(body, isPrivate);
            if (document != null) // cache control (ie: HTML generator)
            {
                if (document.isCached() && !mySession.isForwardRedirect())
                {
                    // Cached documents copy the request's Cache-Control values onto the response.
                    // The first value is set and later ones are added.
                    Enumeration<?> e = mySession.getRequest().getHeaders("Cache-Control");
                    while( e.hasMoreElements() )
                    {
                        String value = (String)e.nextElement();
                        if( mySession.getResponse().containsHeader("Cache-Control") )
                        	mySession.getResponse().addHeader("Cache-Control", value);
                        else
                        	mySession.getResponse().setHeader("Cache-Control", value);
                    }
                }
                else
                {
                	mySession.getResponse().setHeader("Cache-Control",  "no-cache, no-store");
                	mySession.getResponse().setHeader("Expires",  "-1");
                }
            }

			URL reqURL = new URL(mySession.getRequestCopyURL());
			String termServlet = "JaltatiaSessionTerminationServlet" + "?___DDSESSIONID=" + mySession.getEncodedSessionId();
			URL termURL = new URL(reqURL, termServlet);
			String useHttpsParam = mySession.getParameter(USE_HTTPS_CONTEXTPARAM);
			if (useHttpsParam != null && Boolean.parseBoolean(useHttpsParam))
			{
				// Only the scheme changes. Host, port and path are kept, so an explicit port 8080
				// stays 8080 under https.
				URL forceHttps = new URL("https", reqURL.getHost(), reqURL.getPort(), reqURL.getFile());
				termURL = new URL(forceHttps, termServlet);
			}
			mySession.getResponse().setHeader("TerminationURL", termURL.toString());
			
			mySession.getResponse().setContentLength(responseLength);
			mySession.getResponse().setHeader("Content-Length", 
									  		  Integer.toString(responseLength));
			output.print(body);

            // reset the forward redirect flag unless logging was skipped
			if (skipLog == false)
				mySession.setForwardRedirect(false);
		}
		catch (Exception e)
		{
		    mySession.throwRTException("Send reply error",e);
		}

		// After this point the generator cannot be used again, because the session and streams are
		// dropped.
		try
		{
			out.close();
			bytes.close();

			mySession = null;
			out = null;
			bytes = null;
		}
		catch (IOException e)
		{
		    mySession.throwRTException("Send reply closing streams",e);
	    }
	}
			

	/**
	 * default way to obtain a reference back to the current session
	 * @return
	 */
	public SCESession getMySession()
	{
		return mySession;
	}

	/**
	 * "__DD_NULL" is returned as an empty string. LOG masks private fields and ENCRYPT encrypts
	 * them. For both kinds the jaltatia.dd.private attribute is unboxed, so it must be present.
	 * NONE returns the raw value.
	 */
	private static String getVariableInternal(
					SCESession  mySession,
					String var,
					IOutputGenerator.PrivacyKind privacyType)
	{
		VariableName varName = new VariableName(var);
		IVariableField field = mySession.getVariableField(varName);
		if ( field == null )
			mySession.throwRTException("Variable "+var+" does not exist");
		String result = field.getStringValue();
		if ( result == null )
			mySession.throwRTException("Variable "+var+" is not set");
		if ( result.equals("__DD_NULL") )
		  result = "";	// need to catch variables that are NULL by default
		if ( privacyType == IOutputGenerator.PrivacyKind.LOG )
		{
			Boolean isPrivate = (Boolean)field.getAttribute("jaltatia.dd.private");
			if ( isPrivate )
				result = "*** value skipped due to privacy ***";
		} 
		else if ( privacyType == IOutputGenerator.PrivacyKind.ENCRYPT )
		{
			Boolean isPrivate = (Boolean)field.getAttribute("jaltatia.dd.private");
			if ( isPrivate )
			{
				try {
					// The prefix marks the value as encrypted, so a reader of the output can tell
					// it apart from plain text.
					result = "___JaltatiaEncrypted_" + new String(Crypto.encrypt(result.getBytes()));
				} catch (Exception e) {
					throw new SCERuntimeException(e);
				}
			}
		}
		return result;
	}

	/**
	 * Return the value for the given variable.
	 * @param var
	 * @return
	 */
	public String getVariable(String var)
	{
		return getVariableInternal(mySession, var, PrivacyKind.NONE);
	}
	
	/**
	 * Return the value for the given variable.  If the variable is defined
	 * as a simple variable, return the value (with privacy type specified).  If the variable is defined
	 * as a complex variable, return the value as encoded with ^ between fields
	 * @param var
	 * @param privacyType
	 * @return
	 */
	public static String getVariableWithPrivacy(String var, IOutputGenerator.PrivacyKind privacyType, SCESession mySession)
	{
		IVariable variable = mySession.getVariable(var);
		VariableName varName = new VariableName(var);
		if (variable == null)
			mySession.throwRTException("Variable " + var + " does not exist");
		// simple var, return current value as a string, with privacy if needed
		if (variable.isSimpleVariable())
			return getVariableInternal(mySession, var, privacyType);
		else if (varName.getFieldName() != null)
			return getVariableInternal(mySession, var, privacyType);
		else
		{
			// return a string as value1^value2, (accounting for privacy)
			String[] fields = variable.getComplexVariable().getFieldNames();
			String result = null;
			for (String field : fields)
			{
				if (result == null)
					result = getVariableInternal(mySession, var + ":" + field, privacyType);
				else
					result = result + "^" + getVariableInternal(mySession, var + ":" + field, privacyType);
			}
			return result;
		}
	}
	
	/**
	 * Return the value for the given variable.  If the variable is defined
	 * as a simple variable, return the value (with privacy type specified).  If the variable is defined
	 * as a complex variable, return the value as encoded with ^ between fields
	 * @param var
	 * @param privacyType
	 * @return
	 */
	public String getVariableWithPrivacy(String var, IOutputGenerator.PrivacyKind privacyType )
	{
		IVariable variable = mySession.getVariable(var);
		VariableName varName = new VariableName(var);
		if ( variable == null )
			mySession.throwRTException("Variable "+var+" does not exist");
		// simple var, return current value as a string, with privacy if needed
		if ( variable.isSimpleVariable() )
			return getVariableInternal(mySession, var, privacyType);
		if ( varName.getFieldName() != null )
			return getVariableInternal(mySession, var, privacyType);
		// return a string as value1^value2, (accounting for privacy)
		String[] fields = variable.getComplexVariable().getFieldNames();
		String result = null;
		for ( String field : fields )
		{
			if ( result == null )
				result = getVariableInternal(mySession, var+":"+field, privacyType);
			else
				result = result + "^" + getVariableInternal(mySession, var+":"+field, privacyType);
		}
		return result;
	}
		
	/**
	 * Helper function to generate an argument
	 * @param attr
	 * @param value
	 */
	public void genAttr(String attr, String value)
	{
		genAttr(attr, value, false);
	}

	/**
	 * With force, the attribute is written even when empty, as attr="". Without force, null or
	 * empty values write nothing.
	 */
	public void genAttr(String attr, String value, boolean force)
	{
		if (force)
		{
			out.print(" ");
			out.print(attr);
			out.print("=\"");
			if (value != null && value.length() > 0)
				out.print(value);
			out.print("\"");
		}
		else
			if (value != null && value.length() > 0)
			{
				out.print(" ");
				out.print(attr);
				out.print("=\"");
				out.print(value);
				out.print("\"");
			}
	}

	/**
	 * Helper function to generate an argument
	 * @param attr
	 * @param value
	 */
	public void genAttr(String attr, boolean value)
	{
		if (value)
		{
			out.print(" ");
			out.print(attr);
			out.print("=\"true\"");
		}
		else
		{
			out.print(" ");
			out.print(attr);
			out.print("=\"false\"");
		}
	}
	
	protected void generateFetchAudio(AppDocument document)
	{
		//fetch audio
		if (document != null && document.getAutoFlush()) {
			URL fetchAudioURL = mySession.getFileURL("/data/ddfetchAudio.wav");
			out.print("<property");
			genAttr("name", "fetchaudio");
			genAttr("value", fetchAudioURL.toString());
			out.println(" />");
		}
	}
	
	/**
	 * Generates the AppRoot document into this buffer. During root generation the root's events
	 * replace the document's completed events under "dd.appdoc.completedevents". The finally block
	 * restores the document's events, even on failure.
	 */
	protected void generateRoot()
	{
		// the root's events stand in for the document's only while the root is generated
		Object documentEvents = mySession.getProperty("dd.appdoc.completedevents");
        try
        {
        	inRoot = true;
        	// Form root and then generate the container as appropriate
        	Root root = (Root)FlowFinder.getFlowFinder(mySession.getCurrentLanguage()).getInstance("AppRoot");
        	generateFetchAudio(root);
        	long start = System.currentTimeMillis();
        	root.requestBegin(mySession);
        	long stop = System.currentTimeMillis();
        	Performance.update("_jaltatia-request-begin|Request Begin",
                              (stop - start),
                              mySession.getServlet().getServletName());
        	Collection<Link> links = root.getLinks(mySession);
        	start = System.currentTimeMillis();
        	root.updateLinks(links, mySession);
        	stop = System.currentTimeMillis();
        	Performance.update("_jaltatia-update-link|Update Link",
                              (stop - start),
                              mySession.getServlet().getServletName());
	        if (links != null)
	        {
	        	for(Iterator<Link> iter = links.iterator ();iter.hasNext();)
	        	{
	        		Link link = iter.next();
	            	// Disabled links are skipped but stay in the collection.
	            	if (link.isEnabled())
	            		link.generate(this);
	        	}
	        }
        	Collection<Event> events = root.getEvents(mySession);
        	start = System.currentTimeMillis();
    	    root.updateEvents(events, mySession);
        	stop = System.currentTimeMillis();
        	Performance.update("_jaltatia-update-events|Update Events",
                              (stop - start),
                              mySession.getServlet().getServletName());
    		// create the callback completedCallback event handling collection
    	    mySession.setProperty("dd.appdoc.completedevents", 
				  				  events);
        	root.handleRequest(this, mySession);
            // non-doc post generation (for all docs, including Root)
            // XML Root can be cached, so need to generate config here so it isn't cached 
		    if (!mySession.getRuntimePropertyEnabled("xmlrootinline"))
	        {
		    	// Runs only when the root is not inlined. The list is cleared afterwards so each
		    	// post generator runs once per request.
		    	ArrayList<IPostGenerator> postItems = AppDocument.getPostGen(mySession);  
		    	for (Iterator<IPostGenerator> iterator = postItems.iterator(); iterator.hasNext();) 
		    	{
					IPostGenerator item = iterator.next();
					item.postGenerate(this);
				}
		    	postItems.clear();
	        }
   		} 
		catch (Exception e)
        {
			// The stack trace goes into the output buffer before the runtime exception is raised.
			e.printStackTrace(out);
    		mySession.throwRTException("Error generating Root",e);
   		} 
		finally
		{
			inRoot = false;
			mySession.setProperty("dd.appdoc.completedevents", documentEvents);
		}    
       
    }
    
    
}
