package com.jaltatia.sce.runtimecommon;

import com.jaltatia.vp.appruntimevars.VPAppRuntimeVars;
import com.jaltatia.vp.ws.EPMWebServicesClientBase;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The state of one call: the request being answered, the stack of application frames holding the variables,
 * session properties, platform settings, language, trace/report outputs and the end-of-call handling.
 * <p>
 * A session is kept in the HTTP session of the call's web application and in a registry of the server, so that a
 * request carrying the session id in the <code>___DDSESSIONID</code> URL parameter (cookie-less clients, calls into
 * another application) finds it too.
 */
public class SCESession implements IRuntimeSession
{
	/** kind of channel the call is on */
	public enum MessageType
	{
		speech, data
	}

	/** URL parameter carrying the session id */
	public static final String SESSION_ID_PARAM = "___DDSESSIONID";

	/** HTTP session attribute holding the session */
	static final String HTTP_SESSION_KEY = "com.jaltatia.sce.runtimecommon.SCESession";

	private static final Logger TRACE_LOG = Logger.getLogger("com.jaltatia.sce.runtime.trace");
	private static final Logger REPORT_LOG = Logger.getLogger("com.jaltatia.sce.runtime.report");
	/**
	 * Only call sessions are registered here, keyed by id; doRemoveSession takes them out.
	 */
	private static final Map<String, SCESession> SESSIONS = new ConcurrentHashMap<String, SCESession>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int CALL_STACK_LIMIT = 20;
	private static final int EXIT_TIMER_SECONDS = 30;
	/**
	 * One daemon thread runs the exit timers of every session in turn and does not keep the JVM
	 * alive.
	 */
	private static final ScheduledExecutorService TIMERS = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "SCESession exit timer");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final String sessionId;
	private final String appName;
	private final ServletContext context;
	/**
	 * Each bind takes the next number; a thread remembers its own in currentRequest, so
	 * isRequestStillValid can tell that a newer request of the call has bound since.
	 */
	private final AtomicLong requestCount = new AtomicLong();
	private final ThreadLocal<Long> currentRequest = new ThreadLocal<Long>();
	private final List<CallFrame> frames = new ArrayList<CallFrame>();
	/**
	 * Holds only "date" and "time", keyed in lower case and guarded by the map's own lock.
	 */
	private final Map<String, IVariable> sessionVariables = new HashMap<String, IVariable>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final StackUnsynchronized<String> callStack = new StackUnsynchronized<String>();
	private final List<String> tempFiles = new ArrayList<String>();
	private final PlatformSettings platformSettings;
	private final MessageType messageType;
	private final IPlatformClientToolkit toolkit;
	private final ITraceInfo traceOutput;
	private final IReportInfo reportOutput;

	private HttpServletRequest request;
	private HttpServletResponse response;
	private HttpServlet servlet;
	private String requestCopyURL;
	private String requestCopyURI;
	private EPMWebServicesClientBase vpClient;
	private final CDR_SDRMap cdr = new CDR_SDRMap();
	private IDataContext dataContext;
	private IPerformanceTracker performanceTracker;
	private IHttpSessionTimeoutHandler timeoutHandler;
	private String currentLanguage;
	private String languageLocale;
	private String rootDoc;
	private boolean ddTrace;
	private boolean appTrace;
	private boolean ddTracePrivacy;
	private boolean appTracePrivacy;
	private boolean runInDebug;
	private boolean runmodule;
	private boolean forwardRedirect;
	private boolean removeSessionPending;
	/**
	 * Read without a lock by getSession and Holder on other threads.
	 */
	private volatile boolean sessionRemoved;
	private ScheduledFuture<?> exitTimer;

	private SCESession(HttpServletRequest request, HttpServlet servlet, IPlatformClientToolkit toolkit, String idPrefix)
	{
		this.context = servlet.getServletContext();
		String contextPath = request.getContextPath();
		String contextName = context.getServletContextName();
		// Always starts with "/": a root context (empty path) becomes "/" plus the context name,
		// or "/ROOT".
		this.appName = contextPath != null && contextPath.length() > 0 ? contextPath
			: "/" + (contextName == null ? "ROOT" : contextName);
		// The mask clears the sign bit, leaving 63 random bits; with prefix "p" and context
		// "/shop" the id reads "p-<hex>:shop".
		this.sessionId = (idPrefix == null ? "" : idPrefix + "-") + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE)
			+ ":" + appName.substring(1);
		this.toolkit = toolkit;
		this.platformSettings = new PlatformSettings(context.getInitParameter("runtime-Platform"),
			context.getInitParameter("runtime-ASR"), context.getInitParameter("runtime-VXML"));
		String nature = context.getInitParameter("runtime-nature");
		// Missing or "speech" in any case gives speech; any other value gives data.
		this.messageType = nature == null || nature.equalsIgnoreCase("speech") ? MessageType.speech : MessageType.data;
		// A missing or non-"true" value gives false.
		this.ddTrace = Boolean.parseBoolean(context.getInitParameter("ddtrace"));
		this.appTrace = Boolean.parseBoolean(context.getInitParameter("apptrace"));
		this.traceOutput = new ITraceInfo() {
			@Override
			public void writeln(int level, String message)
			{
				TRACE_LOG.log(traceLevel(level), "[" + sessionId + "] " + message);
			}
		};
		this.reportOutput = new ReportOutput();
	}

	/**
	 * 4, 3 and 2 map to SEVERE, WARNING and FINE; anything else, including 0 and 1, maps to INFO.
	 * Level 2 lines are hidden unless the trace logger allows FINE.
	 */
	static Level traceLevel(int level)
	{
		switch (level)
		{
			case 4:
				return Level.SEVERE;
			case 3:
				return Level.WARNING;
			case 2:
				return Level.FINE;
			default:
				return Level.INFO;
		}
	}

	/**
	 * Finds the call's session (by the <code>___DDSESSIONID</code> URL parameter, else in the HTTP session) or
	 * creates it, and binds the current request, response and servlet to it.
	 */
	public static SCESession getSession(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
		IPlatformClientToolkit toolkit)
	{
		return getSession(request, response, servlet, toolkit, HTTP_SESSION_KEY, null);
	}

	/**
	 * Finds or creates a session kept under its own key (e.g. the CCXML proxy's "___ccaccess"), apart from the call
	 * sessions of the web application.
	 */
	public static SCESession getSession(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
		String key)
	{
		return getSession(request, response, servlet, null, HTTP_SESSION_KEY + "." + key, key);
	}

	private static SCESession getSession(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
		IPlatformClientToolkit toolkit, String attribute, String idPrefix)
	{
		SCESession session = null;
		// only call sessions are found by id: a session under its own key (no licence check) never serves a call
		String id = idPrefix == null ? request.getParameter(SESSION_ID_PARAM) : null;
		// An unknown or already removed id falls back to the HTTP session.
		if (id != null)
		{
			session = SESSIONS.get(id);
		}
		// Creates the HTTP session if needed so the Holder can be stored on the first request.
		HttpSession httpSession = request.getSession(true);
		if (session == null)
		{
			Holder holder = (Holder) httpSession.getAttribute(attribute);
			session = holder == null ? null : holder.session;
		}
		// A removed session is never reused; a new one gets a new id.
		if (session == null || session.sessionRemoved)
		{
			session = new SCESession(request, servlet, toolkit, idPrefix);
			// Sessions under their own key stay out of the registry.
			if (idPrefix == null)
			{
				SESSIONS.put(session.sessionId, session);
			}
		}
		// Setting the attribute again unbinds the old Holder, whose valueUnbound ends the session
		// it held; it is therefore replaced only when it holds another session.
		Holder holder = (Holder) httpSession.getAttribute(attribute);
		if (holder == null || holder.session != session)
		{
			httpSession.setAttribute(attribute, new Holder(session));
		}
		session.bind(request, response, servlet);
		return session;
	}

	/**
	 * Runs on every request: node locals are dropped, the platform client is built once from the
	 * first request, and "__VP" parameters are copied into the properties, where later requests
	 * overwrite them.
	 */
	private synchronized void bind(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
	{
		this.request = request;
		this.response = response;
		this.servlet = servlet;
		this.dataContext = null;
		this.requestCopyURL = request.getRequestURL() == null ? null : request.getRequestURL().toString();
		this.requestCopyURI = request.getRequestURI();
		this.currentRequest.set(requestCount.incrementAndGet());
		if (vpClient == null && toolkit != null)
		{
			vpClient = toolkit.initializeClient(request);
		}
		Enumeration<String> names = request.getParameterNames();
		while (names != null && names.hasMoreElements())
		{
			String name = names.nextElement();
			if (name.startsWith("__VP"))
			{
				properties.put(name, request.getParameter(name));
			}
		}
	}

	// ------------------------------------------------------------------ identity, request, response

	@Override
	public String getSessionId()
	{
		return sessionId;
	}

	/**
	 * Encoded for a URL parameter, e.g. ":" becomes "%3A".
	 */
	public String getEncodedSessionId()
	{
		try
		{
			return URLEncoder.encode(sessionId, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new SCERuntimeException(e);
		}
	}

	/**
	 * @return the application name, "/" and the context name
	 */
	public String getAppName()
	{
		return appName;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public HttpServletResponse getResponse()
	{
		return response;
	}

	public HttpServlet getServlet()
	{
		return servlet;
	}

	@Override
	public String getCurrentLocationId()
	{
		return servlet == null ? null : servlet.getServletName();
	}

	public String getRequestCopyURL()
	{
		return requestCopyURL;
	}

	public String getRequestCopyURI()
	{
		return requestCopyURI;
	}

	/**
	 * @param webPath path inside the web application, e.g. "/data/temp/x.wav"
	 * @return the URL of that path on the server that received the request
	 */
	public URL getFileURL(String webPath)
	{
		try
		{
			URL base = new URL(requestCopyURL);
			String contextPath = request.getContextPath() == null ? "" : request.getContextPath();
			return new URL(base.getProtocol(), base.getHost(), base.getPort(),
				contextPath + (webPath.startsWith("/") ? webPath : "/" + webPath));
		}
		catch (MalformedURLException e)
		{
			throwRTException("Invalid URL for [" + webPath + "]", e);
			// Never reached, as throwRTException always throws.
			return null;
		}
	}

	/**
	 * @return the web application's context parameter of that name
	 */
	@Override
	public String getParameter(String name)
	{
		return context.getInitParameter(name);
	}

	/**
	 * @param servletClass class of the document answering
	 * @param checkNewer when false, any request may answer
	 * @return false when a newer request of this call has taken over the session, so the current thread must not
	 *         reply
	 */
	public boolean isRequestStillValid(Class<?> servletClass, boolean checkNewer)
	{
		if (!checkNewer)
		{
			return true;
		}
		Long mine = currentRequest.get();
		// A thread that never bound this session, such as the exit timer, is always let through.
		return mine == null || mine.longValue() == requestCount.get();
	}

	public MessageType getMessageType()
	{
		return messageType;
	}

	/**
	 * @return the configurable application variables client of the session: none is kept, callers build their own
	 */
	public VPAppRuntimeVars getCAVClient()
	{
		return null;
	}

	/**
	 * @return the platform's web service client, null when the platform has none
	 */
	public EPMWebServicesClientBase getVPClient()
	{
		return vpClient;
	}

	/**
	 * @return the call detail record of this session
	 */
	public CDR_SDRMap getCDR_SDRMap()
	{
		return cdr;
	}

	// ------------------------------------------------------------------ variables

	/**
	 * Looks a variable up, case-insensitively: the data node's locals ("name" or "name(L)"), the session-wide
	 * <code>date</code> and <code>time</code> (filled from the clock), the top frame, then variables of lower
	 * frames that allow transparency.
	 *
	 * @return the variable, null if unknown
	 */
	@Override
	public IVariable getVariable(String name)
	{
		if (name == null)
		{
			return null;
		}
		// "count(L)" is looked up as "count".
		String plain = name.endsWith("(L)") ? name.substring(0, name.length() - 3) : name;
		if (dataContext != null)
		{
			IVariable local = dataContext.getVariable(plain);
			if (local == null)
			{
				// Every local name must be at least three characters long; its last three are cut
				// before the case-insensitive comparison.
				for (String localName : dataContext.getVariableNames())
				{
					String localPlain = localName.substring(0, localName.length() - 3);
					if (localPlain.equalsIgnoreCase(plain))
					{
						local = dataContext.getVariable(localPlain);
						break;
					}
				}
			}
			if (local != null)
			{
				return local;
			}
		}
		String key = plain.toLowerCase();
		synchronized (sessionVariables)
		{
			IVariable var = sessionVariables.get(key);
			if (var != null)
			{
				// Date and time fields are refreshed from the clock on every lookup.
				fillFromClock(key, var);
				return var;
			}
		}
		// From the top frame down: the top frame answers with any variable, lower frames only with
		// variables that allow transparency.
		for (int i = frames.size() - 1; i >= 0; i--)
		{
			IVariable var = frames.get(i).getVariable(key);
			if (var != null && (i == frames.size() - 1 || var.allowsTransparency()))
			{
				return var;
			}
		}
		return null;
	}

	private void fillFromClock(String name, IVariable var)
	{
		// A simple variable named date or time is returned unchanged.
		IComplexVariable fields = var.isComplexVariable() ? var.getComplexVariable() : null;
		if (fields == null)
		{
			return;
		}
		// One instant feeds every field so they agree; the calendar uses the default time zone.
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		// MONTH counts from 0, hence the +1 (March gives 3); DAY_OF_WEEK gives 1 for Sunday; day
		// and month names are always English.
		if (name.equals("date"))
		{
			set(fields, "audio", new SimpleDateFormat("yyyyMMdd").format(now));
			set(fields, "dayofmonth", calendar.get(Calendar.DAY_OF_MONTH));
			set(fields, "dayofweek", new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now));
			set(fields, "dayofweeknum", calendar.get(Calendar.DAY_OF_WEEK));
			set(fields, "dayofyear", calendar.get(Calendar.DAY_OF_YEAR));
			set(fields, "month", new SimpleDateFormat("MMMM", Locale.ENGLISH).format(now));
			set(fields, "monthinyear", calendar.get(Calendar.MONTH) + 1);
			set(fields, "year", calendar.get(Calendar.YEAR));
		}
		else
		{
			set(fields, "audio", new SimpleDateFormat("HHmmss").format(now));
			set(fields, "hour", calendar.get(Calendar.HOUR_OF_DAY));
			set(fields, "millisecond", calendar.get(Calendar.MILLISECOND));
			set(fields, "minute", calendar.get(Calendar.MINUTE));
			set(fields, "second", calendar.get(Calendar.SECOND));
			set(fields, "timezone", new SimpleDateFormat("Z").format(now));
		}
	}

	/**
	 * Unknown field names are skipped; a value must be an Integer or a String.
	 */
	private static void set(IComplexVariable fields, String name, Object value)
	{
		IVariableField field = fields.getField(name);
		if (field != null)
		{
			if (value instanceof Integer)
			{
				field.setValue(((Integer) value).intValue());
			}
			else
			{
				field.setValue((String) value);
			}
		}
	}

	/**
	 * @param varName "var" or "var:field"
	 * @return the field, null if the variable or field is unknown
	 */
	public IVariableField getVariableField(String varName)
	{
		return getVariableField(new VariableName(varName));
	}

	@Override
	public IVariableField getVariableField(String varName, String fieldName)
	{
		return getVariableField(new VariableName(varName, fieldName));
	}

	/**
	 * @return the simple variable's value, or the named field of a complex variable; null if unknown
	 * @throws VariableTypeException when the reference does not fit the kind of variable
	 */
	@Override
	public IVariableField getVariableField(VariableName name)
	{
		IVariable var = getVariable(name.getVarName());
		if (var == null)
		{
			return null;
		}
		// Without a field name the simple variable is returned; with one, a non-complex variable
		// gives null.
		if (name.getFieldName() == null)
		{
			return var.getSimpleVariable();
		}
		IComplexVariable complex = var.getComplexVariable();
		return complex == null ? null : complex.getField(name.getFieldName());
	}

	/**
	 * @return the string value of a variable reference, null if unknown
	 */
	public String getVariableFieldValue(String name)
	{
		IVariableField field = getVariableField(name);
		return field == null ? null : field.getStringValue();
	}

	/**
	 * Stores a variable in the top frame (date and time are session-wide).
	 */
	@Override
	public void putVariable(IVariable var)
	{
		// Date and time go session-wide and so outlive frame pops.
		String key = var.getName().toLowerCase();
		if (key.equals("date") || key.equals("time"))
		{
			synchronized (sessionVariables)
			{
				sessionVariables.put(key, var);
			}
			return;
		}
		// throwRTException always throws, so a variable never reaches an empty stack.
		if (frames.isEmpty())
		{
			// only an application's entry (after its licence check) or a module call opens a frame
			throwRTException("No call in progress for variable " + var.getName());
		}
		getTOSFrame().putVariable(var);
	}

	public void setDataContext(IDataContext context)
	{
		this.dataContext = context;
	}

	/**
	 * @return the application owning the top frame, this session's application when the stack is empty
	 */
	public String getVariableTOSAppName()
	{
		return frames.isEmpty() ? appName : getTOSFrame().getWebAppName();
	}

	// ------------------------------------------------------------------ frames

	public void pushFrame(String appName)
	{
		frames.add(new CallFrame(appName));
	}

	/**
	 * Removes the top frame and copies its return parameters into the frame returned to.
	 */
	public void popFrame()
	{
		if (frames.isEmpty())
		{
			return;
		}
		// Return parameters are copied before the popped variables are disposed; popping the last
		// frame copies nothing, and an empty stack is left alone.
		CallFrame popped = frames.remove(frames.size() - 1);
		if (!frames.isEmpty())
		{
			popped.copyReturnParams(getTOSFrame());
		}
		for (Object var : popped.getVariables().values())
		{
			((IVariable) var).dispose();
		}
	}

	public CallFrame getTOSFrame()
	{
		return frames.isEmpty() ? null : frames.get(frames.size() - 1);
	}

	public boolean isStackEmpty()
	{
		return frames.isEmpty();
	}

	public int getStackSize()
	{
		return frames.size();
	}

	public boolean isRootApplicaiton()
	{
		// True with one frame or none.
		return frames.size() <= 1;
	}

	public boolean isRunmodule()
	{
		return runmodule;
	}

	public void setRunmodule(boolean runmodule)
	{
		this.runmodule = runmodule;
	}

	@Override
	public boolean isRunModule()
	{
		return runmodule;
	}

	/**
	 * @return the request URIs of this call, oldest first
	 */
	public StackUnsynchronized<String> getCallStack()
	{
		return callStack;
	}

	/**
	 * @return how many request URIs the call stack keeps
	 */
	public int getCallStackLimit()
	{
		// Only reported; callStack is not trimmed here.
		return CALL_STACK_LIMIT;
	}

	// ------------------------------------------------------------------ properties

	public Object getProperty(String key)
	{
		synchronized (properties)
		{
			return properties.get(key);
		}
	}

	public void setProperty(String key, Object value)
	{
		synchronized (properties)
		{
			properties.put(key, value);
		}
	}

	public void removeProperty(String key)
	{
		synchronized (properties)
		{
			properties.remove(key);
		}
	}

	// ------------------------------------------------------------------ language

	public String getCurrentLanguage()
	{
		return currentLanguage;
	}

	public void setCurrentLanguage(String language)
	{
		this.currentLanguage = language;
	}

	/**
	 * Sets the language from the context parameter "runtime-DefaultLanguage", "english" when not set.
	 */
	public void setDefaultLanguage()
	{
		String language = context.getInitParameter("runtime-DefaultLanguage");
		// An empty value also falls back to "english".
		currentLanguage = language == null || language.length() == 0 ? "english" : language;
	}

	public void setLanguageLocale(String locale)
	{
		this.languageLocale = locale;
	}

	// ------------------------------------------------------------------ platform, runtime properties, outputs

	public PlatformSettings getPlatformSettings()
	{
		return platformSettings;
	}

	/**
	 * @return the runtime property: the web application's context parameter of that name
	 */
	public String getRuntimeProperty(String name)
	{
		return context.getInitParameter(name);
	}

	public boolean getRuntimePropertyEnabled(String name)
	{
		return Boolean.parseBoolean(getRuntimeProperty(name));
	}

	@Override
	public ITraceInfo getTraceOutput()
	{
		return traceOutput;
	}

	public boolean isDDTraceEnabled()
	{
		// The privacy flag masks the trace without changing the configured setting, so re-enabling
		// restores it.
		return ddTrace && !ddTracePrivacy;
	}

	public boolean isAppTraceEnabled()
	{
		return appTrace && !appTracePrivacy;
	}

	@Override
	public boolean isTraceEnabled()
	{
		return isDDTraceEnabled();
	}

	public void setTraceOn(boolean on)
	{
		this.ddTrace = on;
	}

	/**
	 * @param which "localapptrace" or "localddtrace"
	 */
	public void disableTraceForPrivacy(String which)
	{
		privacy(which, true);
	}

	public void reEnableTraceForPrivacy(String which)
	{
		privacy(which, false);
	}

	/**
	 * Other names are ignored.
	 */
	private void privacy(String which, boolean on)
	{
		if ("localapptrace".equals(which))
		{
			appTracePrivacy = on;
		}
		else if ("localddtrace".equals(which))
		{
			ddTracePrivacy = on;
		}
	}

	public boolean isRunInDebug()
	{
		return runInDebug;
	}

	public void setRunInDebug(boolean runInDebug)
	{
		this.runInDebug = runInDebug;
	}

	@Override
	public IReportInfo getReportOutput()
	{
		return reportOutput;
	}

	@Override
	public IPerformanceTracker getPerformanceTracker()
	{
		return performanceTracker;
	}

	public void setPerformanceTracker(IPerformanceTracker tracker)
	{
		this.performanceTracker = tracker;
	}

	/**
	 * Nothing to set per application: web service calls use the JVM's own proxy settings (http.proxyHost ...).
	 */
	@Override
	public void setupProxy()
	{
	}

	// ------------------------------------------------------------------ lifecycle

	public boolean isForwardRedirect()
	{
		return forwardRedirect;
	}

	public void setForwardRedirect(boolean forwardRedirect)
	{
		this.forwardRedirect = forwardRedirect;
	}

	public void setRootDoc(String rootDoc)
	{
		this.rootDoc = rootDoc;
	}

	public String getCurrentRootDoc()
	{
		return rootDoc;
	}

	/**
	 * @return false: no platform termination URL ends the session here, the runtime removes it itself
	 */
	public boolean isTerminationURLEnabled()
	{
		return false;
	}

	/**
	 * Removes the session after the exit delay (30 seconds) unless a new request comes first.
	 */
	public synchronized void setExitTimer()
	{
		// Any pending timer is cancelled first, so a session has at most one.
		clearExitTimerResult();
		exitTimer = TIMERS.schedule(new Runnable() {
			@Override
			public void run()
			{
				removeSession();
			}
		}, EXIT_TIMER_SECONDS, TimeUnit.SECONDS);
	}

	/**
	 * @return true if an exit timer was pending (it is cancelled)
	 */
	public synchronized boolean clearExitTimerResult()
	{
		if (exitTimer == null)
		{
			return false;
		}
		// Does not interrupt a removal already running; false when the timer has already run.
		boolean pending = exitTimer.cancel(false);
		exitTimer = null;
		return pending;
	}

	public void setRemoveSessionPending()
	{
		removeSessionPending = true;
	}

	public boolean isRemoveSessionPending()
	{
		return removeSessionPending;
	}

	/**
	 * Ends the session: removes it from the HTTP session and the server, deletes its temp files.
	 */
	public void removeSession()
	{
		// Kept locally because a new request may rebind the field meanwhile; on the timer thread
		// it is the last request, possibly finished.
		HttpServletRequest current = request;
		HttpSession httpSession;
		try
		{
			httpSession = current == null ? null : current.getSession(false);
		}
		catch (RuntimeException e)
		{
			// request no longer usable: the session is still released below
			httpSession = null;
		}
		if (httpSession != null)
		{
			try
			{
				// Names are collected before removing, so the enumeration is not changed while it
				// is read.
				Enumeration<String> names = httpSession.getAttributeNames();
				List<String> mine = new ArrayList<String>();
				while (names.hasMoreElements())
				{
					String name = names.nextElement();
					Object value = httpSession.getAttribute(name);
					if (value instanceof Holder && ((Holder) value).session == this)
					{
						mine.add(name);
					}
				}
				// Set before the attributes go so that valueUnbound returns at once instead of
				// running the timeout handler and a second removal.
				sessionRemoved = true;
				for (String name : mine)
				{
					httpSession.removeAttribute(name);
				}
			}
			catch (IllegalStateException e)
			{
				// HTTP session already invalidated
			}
		}
		// Runs even when the HTTP session is unavailable.
		doRemoveSession();
	}

	public boolean isSessionRemoved()
	{
		return sessionRemoved;
	}

	/**
	 * Releases the session once its HTTP session is gone.
	 */
	public void doRemoveSession()
	{
		// Set first so getSession and Holder stop using this session.
		sessionRemoved = true;
		clearExitTimerResult();
		SESSIONS.remove(sessionId);
		synchronized (tempFiles)
		{
			for (String path : tempFiles)
			{
				// A file that cannot be deleted is left and forgotten.
				new File(path).delete();
			}
			tempFiles.clear();
		}
		REPORT_LOG.info("CDR [" + sessionId + "] interactions=" + cdr.getInteractions() + " end="
			+ (cdr.getEndType() == null ? "normal" : cdr.getEndType()));
		if (isDDTraceEnabled())
		{
			traceOutput.writeln(2, "Session removed");
		}
	}

	public void setHttpSessionTimeoutHandler(IHttpSessionTimeoutHandler handler)
	{
		this.timeoutHandler = handler;
	}

	// ------------------------------------------------------------------ temp files

	/**
	 * @return the web application's data/temp directory (under the temp directory of the JVM when the web
	 *         application is not unpacked)
	 */
	public String getAbsoluteTempDirPath()
	{
		String path = context.getRealPath("/data/temp");
		if (path == null)
		{
			// Used when the application is not unpacked, e.g. "<tmp>/jaltatia/shop/data/temp" for
			// "/shop".
			path = new File(System.getProperty("java.io.tmpdir"), "jaltatia" + appName + "/data/temp").getPath();
		}
		createDirectoryStructure(new File(path));
		return path;
	}

	public String getAbsoluteTempFilePath(String fileName)
	{
		return new File(getAbsoluteTempDirPath(), fileName).getPath();
	}

	public URL getTempFileURL(String fileName)
	{
		return getFileURL("/data/temp/" + fileName);
	}

	/**
	 * Registers a file to delete when the session ends.
	 */
	public void addTempFile(String absolutePath)
	{
		synchronized (tempFiles)
		{
			tempFiles.add(absolutePath);
		}
	}

	@Override
	public File createTempFile(String extension) throws IOException
	{
		File file = File.createTempFile("dd", extension, new File(getAbsoluteTempDirPath()));
		addTempFile(file.getAbsolutePath());
		return file;
	}

	@Override
	public String getProjectDirectory()
	{
		return context.getRealPath("/");
	}

	public static void createDirectoryStructure(File dir)
	{
		// Checks again after mkdirs fails, as another thread may have created the directory
		// meanwhile.
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
		{
			throw new SCERuntimeException("Unable to create directory [" + dir + "]");
		}
	}

	// ------------------------------------------------------------------ errors

	@Override
	public void throwRTException(String message)
	{
		throwRTException(message, null);
	}

	/**
	 * Traces the error and throws it as an {@link SCERuntimeException} carrying the cause.
	 */
	@Override
	public void throwRTException(String message, Exception e)
	{
		TRACE_LOG.log(Level.SEVERE, "[" + sessionId + "] " + message, e);
		// Always throws.
		throw e == null ? new SCERuntimeException(message) : new SCERuntimeException(message, e);
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Keeps the session in the HTTP session; when the HTTP session times out, runs the timeout handler and ends
	 * the session.
	 */
	private static class Holder implements HttpSessionBindingListener, Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Not serialized: a deserialized Holder holds null and its valueUnbound does nothing.
		 */
		private final transient SCESession session;

		Holder(SCESession session)
		{
			this.session = session;
		}

		@Override
		public void valueBound(HttpSessionBindingEvent event)
		{
		}

		@Override
		public void valueUnbound(HttpSessionBindingEvent event)
		{
			if (session == null || session.sessionRemoved)
			{
				return;
			}
			HttpSession httpSession = event.getSession();
			boolean timedOut;
			try
			{
				// Unbinding also happens on removal or replacement, so it counts as a timeout only
				// after the full inactive interval: with 1800 seconds, 1800000 ms since the last
				// access. An interval of 0 or less never counts as one.
				timedOut = httpSession.getMaxInactiveInterval() > 0 && System.currentTimeMillis()
					- httpSession.getLastAccessedTime() >= httpSession.getMaxInactiveInterval() * 1000L;
			}
			catch (IllegalStateException e)
			{
				timedOut = false;
			}
			if (timedOut && session.timeoutHandler != null)
			{
				try
				{
					session.timeoutHandler.handleTimout(session);
				}
				catch (RuntimeException e)
				{
					TRACE_LOG.log(Level.WARNING, "[" + session.sessionId + "] session timeout handling failed", e);
				}
			}
			session.doRemoveSession();
		}
	}

	/**
	 * Writes reports, alarms and breadcrumbs to the report log. Breadcrumb reporting is off (callers ask
	 * {@link #isBreadCrumbEnabled()} first).
	 */
	private class ReportOutput implements IReportInfo
	{
		@Override
		public void report(String level, String type, String transactionName, String reason, String variableName,
			String variableData)
		{
			REPORT_LOG.info(line("REPORT", level, type, transactionName, reason, variableName, variableData));
		}

		@Override
		public void reportAlarm(String level, String reason, String variableName, String variableData, boolean logAlarm)
		{
			// Levels starting with "Error" log as SEVERE, all others as WARNING.
			REPORT_LOG.log(level != null && level.startsWith("Error") ? Level.SEVERE : Level.WARNING,
				line("ALARM", level, reason, variableName, variableData, logAlarm ? "logged" : ""));
		}

		@Override
		public void reportBreadcrumb(String type, String reason, String variableName, String variableData)
		{
			REPORT_LOG.info(line("BREADCRUMB", type, reason, variableName, variableData));
		}

		@Override
		public boolean isBreadCrumbEnabled()
		{
			return false;
		}

		/**
		 * line("ALARM", "Error", null) gives "ALARM [id] | Error | ".
		 */
		private String line(String kind, String... parts)
		{
			StringBuilder builder = new StringBuilder(kind).append(" [").append(sessionId).append(']');
			for (String part : parts)
			{
				builder.append(" | ").append(part == null ? "" : part);
			}
			return builder.toString();
		}
	}
}
