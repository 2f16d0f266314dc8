/*
 * Serves as the shared request pipeline for the application servlets. GET and POST both go to one
 * handler, which builds an SCESession around the request, unwinds the frame stack to this
 * application, records the request URI on a bounded call stack and then runs processRequest.
 * processRequest copies posted parameters into session variables, whether plain or multipart with
 * uploads written to temp files. Along the way it handles control parameters, shared UUI data, IR
 * channel mapping, lifecycle plugins and desktop debugging, then writes a Node Entry breadcrumb
 * carrying any utterance data. Afterwards the handler decides whether the session ends and times
 * the request; on failure it sends a 500 and invalidates the HTTP session. Subclasses act through
 * overridable hooks and through forward, redirect and sendJsonData.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.ReportEventAdapter;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IPerformanceTracker;
import com.jaltatia.sce.runtimecommon.IRVirtualChannelManager;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.StackUnsynchronized;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.config.IIRCallTag;
import com.jaltatia.sce.runtimecommon.config.IIRConfig;
import com.jaltatia.sce.runtimecommon.config.IIRVirtualChannelMapEntry;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;
import com.isavvix.tools.FileInfo;
import com.isavvix.tools.HttpMultiPartParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;

/**
 * Base class for the application servlets. The method requestHandler is
 * passed the HTTP requests from the application. It wraps the request and
 * response in a session object.
 * <p>
 * The SCESession object is passed to other classes through the majority of the
 * code in the system.
 * </p>
 */

public abstract class SCEServlet extends HttpServlet {

    /**
     * Session property key that carries the posted session___sharedmode value from
     * handleSpecialVariables to the shared UUI step later in processRequest, which removes it once
     * read.
     */
    private static String SAW_UUI = "___sage_sawUUI";

    /**
     * GET and POST take the same path, and both methods are final, so subclasses change behaviour
     * only through the hooks below.
     */
    protected final void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        requestHandler(request, response);
    }

    protected final void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {

        requestHandler(request, response);
    }

    /**
     * Return the servlet name used to report breadcrumbs
     */
    public String getReportBreadCrumbServletName(SCESession mySession) {
        // Every breadcrumb written by processRequest and reportUtteranceIfOne takes its servlet
        // name from here, so an override renames all of them at once.
        return mySession.getServlet().getServletName();
    }

    /**
     * Runs one request from start to end: session lookup, stack unwinding, lifecycle re-entry
     * notice, call-stack bookkeeping, processRequest, session-end decisions and timing. An
     * exception from any step falls into the single catch at the end.
     */
    private void requestHandler(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Declared outside the try so the catch block can tell a launch failure, where it is still
        // null, from a failure after the session exists.
        SCESession mySession = null;

        try {

            // The runtime-Platform context parameter selects the client toolkit that the session
            // is built with.
            String platform = getServletContext().getInitParameter(
                    "runtime-Platform");

            mySession = SCESession.getSession(request, response, this,
                    Toolkit.getPlatformClientToolkit(platform));

            // initialize performance tracking
            IPerformanceTracker tracker = mySession.getPerformanceTracker();

            // A session that already has a tracker keeps it; otherwise every update is forwarded
            // to the static Performance recorder.
            if (tracker == null) {
                mySession.setPerformanceTracker(new IPerformanceTracker() {
                    public void update(String type, long time, String id) {
                        Performance.update(type, time, id);
                    }
                });
            }

            // only do this check if not called entry or root
            // we need to be on the same path we left on, this could be a
            // re-entry from a local application
            if (!(this instanceof Entry) && !(this instanceof Root)) {

                // pop frames until the top of the stack belongs to this
                // application
                boolean done = false;
                // Read and cleared in one step, so the return-from-local marker affects only the
                // first request after it was set.
                String returnFromLocal = (String) mySession.getProperty("___sagerretrunfromlocal");            
                mySession.removeProperty("___sagerretrunfromlocal");   
                
                // Each pass pops one frame until the application named at the top of the stack
                // equals this servlet's application. Entry and Root servlets skip the unwinding
                // entirely.
                while (!done) {
                    String name = mySession.getVariableTOSAppName();
                    
                    if (!name.equals(mySession.getAppName())) {
                        mySession.popFrame();
                       // Popping a frame clears the forward/redirect flag, so storeVariables reads
                       // posted values on this request; when returning from a local application
                       // the flag is left as it was.
                       if(returnFromLocal == null) {
                        mySession.setForwardRedirect(false);
                       }
                    } else {
                        done = true;
                    }
                }
            }

            // at this point we have restored out to the correct application

            // notify the lifecycle plugins when the root application is
            // re-entered
            if (!(this instanceof Root)
                    && mySession.clearExitTimerResult() && mySession.isRootApplicaiton()) {
                // Reached only for a non-Root servlet of the root application when
                // clearExitTimerResult returns true; the ___sagertlifecycle variable holds the
                // class names of the lifecycle plugins.
                IVariableField field = mySession
                        .getVariableField("___sagertlifecycle");

                Collection<String> lifeCycleClassNames = (Collection<String>) field
                        .getObjectValue();

                if (lifeCycleClassNames != null) {
                    for (String className : lifeCycleClassNames) {
                        try {
                            // A new plugin instance is created through the no-argument constructor
                            // for every notification; nothing here keeps it afterwards.
                            IPluggableConnectorLifeCycle pdcLifeCycle = (IPluggableConnectorLifeCycle) Class
                                    .forName(className)
                                    .newInstance();

                            pdcLifeCycle.applicationReentered(mySession);
                        } catch (Exception e) {
                            String message = "Error loading PluggableConnectorInitialize class ["
                                    + className
                                    + "] for applicationReentered ";

                            // A plugin that cannot be loaded or that throws is alarmed and then
                            // passed to throwRTException with the message naming the class.
                            ReportInfo.alarm("Error", message, e, mySession);
                            mySession.throwRTException(message, e);
                        }
                    }
                }
            }

            // record this request on the call stack
            StackUnsynchronized<String> stack = mySession.getCallStack();

            // If reading the request URI fails, the URI of the session's stored request copy is
            // pushed instead, so the stack still gains an entry for this request.
            try {
                stack.push(request.getRequestURI());
            } catch (Exception e) {
                stack.push(mySession.getRequestCopyURI());
            }

            // make sure this stack doesn't get too big

            if (stack.size() > mySession.getCallStackLimit()) {
                stack.remove(0);
            }

            // Clears the marker set by redirect, so it lasts only from a redirect until the next
            // request begins.
            mySession.removeProperty("___sageredirectnoxml");

            // timing

            mySession.setProperty("___sage.pagerequest.start",
                    new Long(System.currentTimeMillis()));

            // The toolkit picks the locale from the session before any posted value is stored.
            mySession.setLanguageLocale(Toolkit
                    .getCurrentLanguageLocalization(mySession));

            processRequest(mySession);

            // Nothing below runs if processRequest removed the session. forward and redirect
            // record the time and remove the same start property, in which case start is null here
            // and the request is timed only once.
            if (!mySession.isSessionRemoved()) {

                Long start = (Long) mySession
                        .getProperty("___sage.pagerequest.start");

                mySession.removeProperty("___sage.pagerequest.start");
                String servletName = mySession.getServlet().getServletName();

                // With a termination URL enabled this whole block is skipped, so the empty-stack
                // and pending checks never remove the session.
                if (!mySession.isTerminationURLEnabled()) {
                    // remove the session if we are at the end of the stack

                    boolean setPending = false;

                    // An empty frame stack ends the session at once, except in run-module mode,
                    // where removal is deferred through setPending.
                    if (mySession.isStackEmpty()) {
                        if (!mySession.isRunmodule()) {
                            // only if we are not running modules
                            if (mySession.isDDTraceEnabled()) {
                                mySession.getTraceOutput()
                                        .writeln(2,
                                                "Stack is empty, removing session");
                            }

                            mySession.removeSession();
                        } else {
                            setPending = true;
                        }
                    }

                    // A removal left pending by an earlier request is completed only when the
                    // AppRoot servlet handles a request. This check runs before setPending is
                    // applied below, so a pending state set in this request waits for a later
                    // AppRoot request.
                    if (mySession.isRemoveSessionPending()
                            && mySession.getServlet().getServletName()
                            .equalsIgnoreCase("AppRoot")) {
                        if (mySession.isDDTraceEnabled()) {
                            mySession.getTraceOutput()
                                    .writeln(2,
                                            "Session remove pending, removing session");
                        }
                        mySession.removeSession();
                    }

                    // With the xmlrootinline runtime property enabled, the deferred removal goes
                    // through the exit timer; otherwise it is marked pending for the AppRoot check
                    // above.
                    if (setPending) {
                        boolean rootInline = mySession
                                .getRuntimePropertyEnabled("xmlrootinline");

                        if (rootInline) {
                            mySession.setExitTimer();
                        } else {
                            mySession.setRemoveSessionPending();
                        }
                    }
                }

                // The elapsed milliseconds are recorded under this servlet's name; for example,
                // start 1000 and stop 1250 record 250.
                if (start != null) {
                    long stop = System.currentTimeMillis();

                    Performance.update(
                            "_jaltatia-servlet-request|Servlet Request",
                            (stop - start), servletName);
                }
            }

            // Outside the termination-URL block, so a subclass whose canExit returns true ends the
            // session even when a termination URL is enabled: disconnect end type, HTTP session
            // invalidation, then SCE session removal.
            if (canExit(mySession)) {
                // pluggable client is telling us to remove session
                if (mySession.getCDR_SDRMap() != null) {
                    mySession.getCDR_SDRMap().setDisconnectEndType();
                }
                // getSession(false) returns null rather than creating a session when none exists,
                // hence the null check.
                HttpSession httpSession = mySession.getRequest().getSession(
                        false);

                if (httpSession != null) {
                    httpSession.invalidate();
                }

                mySession.doRemoveSession();
            }

        } catch (Exception e) {
            // With no session the trace goes to stdout. With a still-valid request the error goes
            // through throwRTException. With an invalid request the thread is abandoned and the
            // method returns, although the finally block below still invalidates the HTTP session.
            try {
                Exception reported = e;

                try {
                    if (mySession == null) {
                        // couldn't launch
                        System.out.println(" EXCEPTION> ");
                        reported.printStackTrace(System.out);
                    } else if (mySession.isRequestStillValid(getClass(),
                            true)) {
                        mySession.throwRTException("Servlet Exception", reported);
                    } else {
                        System.out
                        .println("*** Abandoning thread sessionid ["
                                + mySession.getSessionId()
                                + "], request invalid, ignore trace above");
                        System.err
                        .println("*** Abandoning thread sessionid ["
                                + mySession.getSessionId()
                                + "], request invalid, ignore trace above");
                        return;
                    }
                } catch (Exception ex) {
                    // Any exception raised while reporting, including one thrown by
                    // throwRTException, replaces the original as the one printed and sent to the
                    // client.
                    reported = ex;
                }

                System.out.println(reported.toString());
                System.out.println(reported.getMessage());
                System.err.println(reported.toString());
                System.err.println(reported.getMessage());

                // The client receives a 500 whose message is the reported exception's toString.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, reported
                        .toString());
            } catch (Exception ex) {
                // nothing more can be reported
            } finally {
                try {
                    // Runs on every error path; when there is no HTTP session, getSession(false)
                    // yields null and the resulting exception is ignored.
                    request.getSession(false).invalidate();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Default keeps the session open; the end of requestHandler shows what a true result triggers.
     */
    protected boolean canExit(SCESession session) {
        return false;
    }

    /** Hook for subclasses to override startup settings */

    void initializeServlet(SCESession mySession) {

    }

    /**
     * Converts a hex encoded ucid to its 20 digit decimal form.
     * 
     * @param ucid
     */
    private String decodeUcid(String ucid) {
        // we need to use a 64 bit long and we have 5 digits in the first part,
        // so cast this to a long type
        long node = (long) 0;
        long seq = (long) 0;
        long stamp = (long) 0;

        // Fixed layout: characters 0-3 and 4-7 are hex fields printed as five decimal digits each,
        // and everything from character 8 on is a hex field printed as ten digits. Example:
        // 0001000A0000FFFF gives node 1, seq 10 and stamp 65535, so the result is
        // 00001000100000065535. The input needs at least 8 characters of valid hex in each part,
        // or substring or parseLong throws.
        String temp = ucid.substring(0, 4);
        node = Long.parseLong(temp, 16);

        temp = ucid.substring(4, 8);
        seq = Long.parseLong(temp, 16);

        temp = ucid.substring(8);
        stamp = Long.parseLong(temp, 16);

        ByteArrayOutputStream ba = new ByteArrayOutputStream(20);
        PrintStream ps = new PrintStream(ba);

        // Four hex digits never exceed 65535 and eight never exceed 4294967295, so for inputs of
        // up to 16 characters the widths 5, 5 and 10 are never overflowed and the result is
        // exactly 20 digits.
        ps.printf("%1$05d", node);
        ps.printf("%1$05d", seq);
        ps.printf("%1$010d", stamp);

        temp = ba.toString();

        try {
            ba.close();
        } catch (IOException e) {
            // should not get here;
        }

        return temp;
    }

    /**
     * Scans the submitted parameter names for recognition results and writes at most one Node
     * Entry breadcrumb. Values are read through the fetcher only for names that match, so other
     * values are never converted. An ___utterance name or a web-channel field sets the utterance,
     * and three other suffixes set confidence, no-input and no-match counts. If several names
     * match, the last one seen wins. The result tells callers whether to write an empty breadcrumb
     * instead.
     */
    private boolean reportUtteranceIfOne(SCESession mySession,
            Enumeration names, IReportInfo writer, ISubmitValueFetcher fetcher,
            boolean isReport) {
        // do NOT get all string values, that is bad on large blobs

        String utterStr = "";
        String confStr = "";
        String noinputCountStr = "";
        String nomatchCountStr = "";
        String fieldName = "";

        boolean needLog = false;

        while (names.hasMoreElements()) {

            String name = (String) names.nextElement();

            // inspect for utterance and extract all the relevant info
            // if found
            if (name.endsWith("___utterance")) {
                utterStr = fetcher.getValueFor(name);
                // ParamName splits the posted name into a variable name and an optional field
                // name; a null field name selects the simple variable's field.
                ParamName paramName = new ParamName(name);

                IVariableField field = null;

                if (paramName.getFieldName() == null) {
                    field = mySession.getVariableField(paramName.getVarName());
                } else {
                    field = mySession
                    .getVariableField(paramName.getVarName(), paramName
                            .getFieldName());
                }
                // A field marked private, or any request with ___sageskiputteranceforbreadcrumbs
                // set, has its utterance replaced by the privacy text; processRequest removes that
                // property after the second breadcrumb pass.
                Boolean isPrivate = (Boolean) field
                .getAttribute("jaltatia.dd.private");

                if ((mySession.getProperty("___sageskiputteranceforbreadcrumbs") != null)
                        || isPrivate) {
                    utterStr = "*** value skipped due to privacy ***";
                }

                // The breadcrumb records the full posted parameter name, suffix included, not just
                // the variable name.
                fieldName = name;
                needLog = true;

            }

            if (name.endsWith("___confidence")) {
                confStr = fetcher.getValueFor(name);
                needLog = true;
            }

            if (name.endsWith("___noinputcount")) {
                noinputCountStr = fetcher.getValueFor(name);
                needLog = true;
            }

            if (name.endsWith("___nomatchcount")) {
                nomatchCountStr = fetcher.getValueFor(name);
                needLog = true;
            }

            // web channel fields are logged with their value as the utterance

            ParamName paramName = new ParamName(name);

            // Every name, including the suffix names matched above, is also checked for a
            // web-channel field; for a complex variable this needs a field part in the name.
            IVariable variable = mySession.getVariable(paramName
                    .getVariableName());

            if (variable != null) {

                IVariableField field = null;

                if (variable.isSimpleVariable()) {
                    field = variable.getSimpleVariable();
                } else {
                    String fName = paramName.getFieldName();
                    if (fName != null) {
                        field = variable.getComplexVariable().getField(fName);
                    }
                }

                if (field != null) {

                    String channelAttr = (String) field
                            .getAttribute("variablepropchannel");

                    // A web-channel value becomes the utterance and overrides any ___utterance
                    // value found earlier in the scan, with the same privacy masking.
                    if ((channelAttr != null)
                            && channelAttr.equals("variablepropchannelweb")) {
                        utterStr = fetcher.getValueFor(name);

                        Boolean isPrivate = (Boolean) field
                                .getAttribute("jaltatia.dd.private");

                        if ((mySession
                                .getProperty("___sageskiputteranceforbreadcrumbs") != null)
                                || isPrivate) {
                            utterStr = "*** value skipped due to privacy ***";
                        }

                        fieldName = name;
                        needLog = true;
                    }
                }
            }
        }

        // Parts are joined with ^ in a fixed order, and empty strings fill any part not found:
        // utterance yes with confidence 0.9 and no counts gives yes^0.9^^.
        if (needLog) {
            // true writes straight to the session's report writer; false goes through
            // ReportEventAdapter.
            if (isReport) {
                writer.reportBreadcrumb("Node Entry",
                        getReportBreadCrumbServletName(mySession),
                        fieldName,
                        utterStr
                        + "^" + confStr + "^" + noinputCountStr
                        + "^" + nomatchCountStr);
            } else {
                ReportEventAdapter
                        .reportBreadcrumb(mySession,
                                "Node Entry",
                                getReportBreadCrumbServletName(mySession),
                                fieldName,
                                utterStr
                                        + "^" + confStr + "^"
                                        + noinputCountStr
                                        + "^" + nomatchCountStr);
            }
        }
        
        return needLog;
    }

    /**
     * Runs once per request from requestHandler, and the order matters. Debug info exists before
     * the subclass hook and variable storage. Posted values are stored before the shared UUI, IR
     * mapping and lifecycle steps read them. Breadcrumbs come last. The table returned by
     * storeVariables is non-null only for parsed multipart posts, and it decides where
     * reportUtteranceIfOne reads values from.
     */
    void processRequest(SCESession mySession) throws ServletException,
            IOException {

        String prefPathValue;
        IVariableField field;

        // Allow subclasses to initialize state before storeVariables.

        checkDebug(mySession);

        initializeServlet(mySession);

        // put any incoming values into variables
        Hashtable fields = storeVariables(mySession);

        // Only a result of 0 is written to session:exitPreferredPath; any other value leaves that
        // variable unchanged.
        prefPathValue = isPreferedPath();

        if (prefPathValue.equals("0")) {
            field = mySession.getVariableField("session", "exitPreferredPath");
            field.setValue(prefPathValue);
        }

        // Only the value shared triggers the UCID lookup, but the property is removed whatever its
        // value.
        String sawUUI = (String) mySession.getProperty(SAW_UUI);

        if (sawUUI != null) {
            if (sawUUI.equals("shared")) {

                IVariableField id, value;
                String ucid = null;

                // The loop below reads the same id and value field objects after each next() call,
                // relying on the collection cursor to select the element they refer to.
                IVariable shareduui = mySession.getVariable("shareduui");

                id = mySession.getVariableField(new VariableName("shareduui",
                "id"));
                value = mySession.getVariableField(new VariableName("shareduui",
                "value"));

                // Every element is visited, so the last element whose id is FA supplies the UCID.
                if (shareduui.isCollection()) {
                    shareduui.getCollection().reset();

                    while (shareduui.getCollection().hasMore()) {
                        shareduui.getCollection().next();
                        String uuiid = id.getStringValue();
                        if (uuiid.equals("FA")) {
                            ucid = value.getStringValue();
                        }
                    }

                    // leave iterator in original state
                    shareduui.getCollection().reset();
                    shareduui.getCollection().next();
                } else {
                    // Only in the single-value case is the id trimmed before it is compared with
                    // FA.
                    String uuiid = id.getStringValue().trim();
                    if (uuiid.equals("FA")) {
                        ucid = value.getStringValue();
                    }
                }

                if (ucid != null) {
                    // we may have ucid, or a decoded ucid
                    // a decoded ucid is 20 bytes so look for 16
                    // and decode if so, otherwise just set ucid

                    if (ucid.length() <= 16) {
                        // A UCID of up to 16 characters is taken as hex and expanded to 20 decimal
                        // digits by decodeUcid; longer values are used as they are.
                        ucid = decodeUcid(ucid);
                    }

                    // The same UCID goes to session:sessionlabel and session:ucid, each only if
                    // that field exists.
                    IVariableField sessionlabel = mySession
                            .getVariableField(new VariableName("session",
                            "sessionlabel"));

                    IVariableField sessionucid = mySession
                            .getVariableField(new VariableName("session",
                            "ucid"));

                    if (sessionlabel != null) {
                        if (mySession.isDDTraceEnabled()) {
                            mySession.getTraceOutput().writeln(
                                    2,
                                    "Setting session:sessionlabel to ucid->"
                                    + ucid);
                        }
                        sessionlabel.setValue(ucid);
                    }

                    if (sessionucid != null) {
                        if (mySession.isDDTraceEnabled()) {
                            mySession.getTraceOutput().writeln(2,
                                    "Setting session:ucid to ucid->" + ucid);
                        }
                        sessionucid.setValue(ucid);
                    }
                }
            }
            // remove property
            mySession.removeProperty(SAW_UUI);
        }

        // Virtual channel mapping runs only when the platform setting is IR, which a posted
        // __ddrt=ir can set earlier in this same request.
        if (mySession.getPlatformSettings().getPlatform().equals("IR")) {
            configureIRVirtualChannelMapping(mySession);
        }

        // Each trace flag left in the session is passed to reEnableTraceForPrivacy and then
        // removed, so it is acted on once.
        if (mySession.getProperty("localapptrace") != null) {
            mySession.reEnableTraceForPrivacy("localapptrace");
            mySession.removeProperty("localapptrace");
        }

        if (mySession.getProperty("localddtrace") != null) {
            mySession.reEnableTraceForPrivacy("localddtrace");
            mySession.removeProperty("localddtrace");
        }

        // Lifecycle plugins get initialVariablesPosted only on a request that follows a Start
        // submission, and never on AppRoot.
        field = mySession.getVariableField("___sagertlifecycle");
        Collection<String> lifeCycleClassNames = null;

        if (field != null) {
            lifeCycleClassNames = (Collection<String>) field
            .getObjectValue();
        }

        if (lifeCycleClassNames != null
                && !mySession.getServlet().getServletName().equals("AppRoot")) {
            // see if last in submit list is a start or initial
            // if this is a re-entry of the parent application
            // we do not count this as a start.

            StackUnsynchronized callStack = mySession.getCallStack();

            String lastCall = null;
            Boolean isHTMLMode = (Boolean) mySession.getProperty("___sageishtmlmode");

            // get the last submit; for xml roots it is the third last in
            // the call stack, otherwise the second last

            if (!mySession.getRuntimePropertyEnabled("xmlrootinline")
                    && !isHTMLMode
                    && (mySession.getMessageType() == SCESession.MessageType.speech)) {
                // requestHandler already pushed this request's URI, so for a speech request that
                // is neither HTML mode nor xmlrootinline the previous submission is the third-last
                // entry; the stack must hold at least three entries here.
                lastCall = (String) callStack.get(callStack.size() - 3);
            } else {
                // Otherwise the previous submission is the second-last entry, which needs at least
                // two entries.
                lastCall = (String) callStack.get(callStack.size() - 2);
            }

            // Matches a URI ending in /Start, or one with ;jsessionid after /start in any letter
            // case, such as /app/Start;jsessionid=X.
            if (lastCall.endsWith("/Start")
                    || lastCall.toLowerCase().contains("/start;jsessionid")) {
                for (String className : lifeCycleClassNames) {

                    try {
                        IPluggableConnectorLifeCycle pdcLifeCycle = (IPluggableConnectorLifeCycle) Class
                                .forName(className)
                                .newInstance();

                        // The plugin is also told whether this is the root application.
                        pdcLifeCycle.initialVariablesPosted(mySession,
                                mySession.isRootApplicaiton());
                    } catch (Exception e) {
                        String message = "Error loading PluggableConnectorInitialize class ["
                                + className
                                + "] for initialVariablesPosted ";

                        ReportInfo.alarm("Error", message, e, mySession);
                        mySession.throwRTException(message, e);
                    }
                }
            }
        }

        // Desktop debug status is updated only after all posted values have been stored.
        updateDebug(mySession);

        // can't report breadcrumbs on AppRoot because it happens too early
        if (!mySession.getServlet().getServletName().equals("AppRoot")) {
            // First breadcrumb pass, sent through ReportEventAdapter; the second pass below writes
            // to the report writer directly and only when breadcrumbs are enabled. Neither pass
            // runs on AppRoot.
            IReportInfo writer = mySession.getReportOutput();

            // no utterance report when we are doing a forward

            if (mySession.isForwardRedirect()) {
                // After a forward or redirect storeVariables read no posted values, so an empty
                // Node Entry is recorded.
                ReportEventAdapter.reportBreadcrumb(mySession, "Node Entry",
                        getReportBreadCrumbServletName(mySession), "", "");
            } else {

                boolean didLog = false;
                final HttpServletRequest finalRequest = mySession.getRequest();
                final SCESession finalSession = mySession;

                // For multipart posts values come from the parsed table, where uploads are
                // FileInfo objects reported as their temp-file URL; otherwise they come from
                // request parameters, decoded again through convertString.
                if (fields != null) {
                    // Any exception from the scan, including one for an unknown value type, is
                    // dropped and didLog stays false, so the empty breadcrumb below is written
                    // instead.
                    try {

                        didLog = reportUtteranceIfOne(mySession,
                                fields.keys(),
                                writer,
                                new ISubmitValueFetcher() {
                            public String getValueFor(String name) {
                                Object value = fields.get(name);

                                String valueStr = null;

                                if (value instanceof String) {
                                    valueStr = (String) value;
                                } else if (value instanceof FileInfo) {
                                    valueStr = ((FileInfo) value)
                                            .getLocalFile().getName();

                                    valueStr = finalSession.getTempFileURL(
                                            valueStr).toString();

                                } else {
                                    // Values other than String or FileInfo are passed to
                                    // throwRTException.
                                    finalSession
                                    .throwRTException("Unknown request parameter "
                                            + value.getClass().getName());
                                }

                                return valueStr;
                            }

                        },
                        false);
                    } catch (Exception e) {}

                } else {

                    didLog = reportUtteranceIfOne(mySession,
                            finalRequest.getParameterNames(),
                            writer,
                            new ISubmitValueFetcher() {
                        public String getValueFor(String name) {
                            String value = finalRequest
                            .getParameter(name);

                            // Uses the same decoding as storage, including decryption of prefixed
                            // encrypted values.
                            value = convertString(value, finalSession,
                                    isMultiPart(finalSession
                                            .getRequest()));

                            return value;
                        }

                    },
                    false);
                }

                // Each non-AppRoot request records a Node Entry here, empty when nothing was found
                // to log.
                if (!didLog) {
                    ReportEventAdapter
                    .reportBreadcrumb(mySession, "Node Entry",
                            getReportBreadCrumbServletName(mySession),
                            "", "");
                }
            }
        }

        // Second pass: the same scan as above, but writing through the report writer and guarded
        // by isBreadCrumbEnabled.
        if (mySession.getReportOutput().isBreadCrumbEnabled()
                && !mySession.getServlet().getServletName().equals("AppRoot")) {
            IReportInfo writer = mySession.getReportOutput();

            // no utterance report when we are doing a forward

            if (mySession.isForwardRedirect()) {
                writer.reportBreadcrumb("Node Entry",
                        getReportBreadCrumbServletName(mySession), "", "");
                // processRequest has no later steps, so returning here only skips the utterance
                // scan.
                return;
            }

            boolean didLog = false;
            final HttpServletRequest finalRequest = mySession.getRequest();
            final SCESession finalSession = mySession;

            if (fields != null) {
                try {

                    didLog = reportUtteranceIfOne(mySession,
                            fields.keys(),
                            writer,
                            new ISubmitValueFetcher() {
                        public String getValueFor(String name) {
                            Object value = fields.get(name);

                            String valueStr = null;

                            if (value instanceof String) {
                                valueStr = (String) value;
                            } else if (value instanceof FileInfo) {
                                valueStr = ((FileInfo) value)
                                .getLocalFile().getName();

                                valueStr = finalSession.getTempFileURL(
                                        valueStr).toString();

                            } else {
                                finalSession
                                .throwRTException("Unknown request parameter "
                                        + value.getClass().getName());
                            }

                            return valueStr;
                        }

                    },
                    true);
                } catch (Exception e) {}
            } else {
                didLog = reportUtteranceIfOne(mySession,
                        finalRequest.getParameterNames(),
                        writer,
                        new ISubmitValueFetcher() {
                    public String getValueFor(String name) {
                        String value = finalRequest
                        .getParameter(name);

                        value = convertString(value, finalSession,
                                isMultiPart(finalSession.getRequest()));

                        return value;
                    }

                },
                true);
            }

            // Cleared once this second pass has read it, so the privacy skip covers one request's
            // breadcrumbs.
            mySession.removeProperty("___sageskiputteranceforbreadcrumbs");

            if (!didLog) {
                writer.reportBreadcrumb("Node Entry",
                        getReportBreadCrumbServletName(mySession), "", "");
            }
        }
    }

    /**
     * Maps the session's physical channel to a virtual one from the IR configuration. Call tags
     * are tried in order. For each whose text is a case-insensitive prefix of session:calltag, its
     * entries are searched for one whose channel equals session:channel, and the first such
     * entry's virtual channel replaces session:channel. Example: calltag SalesEast matches a
     * configured tag sales. A matching tag without a matching entry lets the search go on to later
     * tags.
     */
    private void configureIRVirtualChannelMapping(SCESession mySession) {
        // only do this during the main Start, after the
        // ivr entry variables have been posted

        if (mySession.getStackSize() > 1) {
            return;
        }

        IVariableField channel = mySession.getVariableField("session",
        "channel");
        IVariableField virtualChannelMapped = mySession
        .getVariableField("IRVirtualChannelMapped");

        // Runs only when session:channel is non-empty and no IRVirtualChannelMapped variable
        // exists yet; that variable is created first, so later requests skip the mapping even when
        // no entry matched.
        if ((channel != null) && (virtualChannelMapped == null)
                && (channel.getStringValue().length() != 0)) {
            // only run this logic once

            IVariable vcm = SimpleVariable.createSimpleVariable(
                    "IRVirtualChannelMapped", false, null, mySession, false,
                    false);

            mySession.putVariable(vcm);

            String currentCallTag;
            IIRConfig irConfig = IRVirtualChannelManager
                    .getInstance(mySession).getIRConfig();
            IIRCallTag[] irCallTags = irConfig.getIRCallTags();
            IVariableField callTagVar = mySession.getVariableField(
                    "session", "calltag");
            // A missing session:calltag field stops the request with a runtime exception naming
            // the variable.
            if (callTagVar == null) {
                throw new SCERuntimeException(
                        "Unable to find session variable \"calltag\"");
            }

            currentCallTag = callTagVar.getStringValue();
            boolean found = false;
            for (IIRCallTag irCallTag : irCallTags) {
                String callTag = irCallTag.getCallTag();

                if (currentCallTag.toLowerCase().startsWith(
                        callTag.toLowerCase())) {
                    IIRVirtualChannelMapEntry[] vmaps = irCallTag
                    .getIRVirtualChannelMap();
                    for (IIRVirtualChannelMapEntry vmap : vmaps) {
                        String mapChannel = vmap.getStringChannel();

                        if (channel.getStringValue().equals(mapChannel)) {
                            String vChannel = vmap.getStringVChannel();

                            IVariableField field = mySession
                            .getVariableField("session", "channel");

                            if (field != null) {
                                field.setValue(vChannel);
                            }
                            found = true;
                            // break leaves only the inner loop; found carries the result out so
                            // the outer loop stops too.
                            break;
                        }
                    }
                }
                if (found) {
                    break;
                }
            }

        }
    }

    /**
     * Desktop only: reuses or creates the DebugInfo kept in the session and reports node status
     * with a breakpoint type chosen from the servlet class.
     */
    private void updateDebug(SCESession mySession) {

        if (!mySession.getPlatformSettings().getPlatform().equals("Desktop")) {
            return;
        }

        DebugInfo info = (DebugInfo) mySession
        .getProperty("com.jaltatia.sce.runtime.debuginfo");

        if (info == null) {
            info = new DebugInfo(mySession);
            mySession.setProperty("com.jaltatia.sce.runtime.debuginfo", info);
        }

        // the breakpoint type depends on the kind of node

        DebugInfo.BreakpointType type = DebugInfo.BreakpointType.UNKNOWN;

        // AppServlet is checked before Invoke, and any other servlet counts as a form node.
        if (mySession.getServlet() instanceof AppServlet) {
            type = DebugInfo.BreakpointType.DATA_NODE;
        } else if (mySession.getServlet() instanceof Invoke) {
            type = DebugInfo.BreakpointType.MODULE_NODE;
        } else {
            type = DebugInfo.BreakpointType.FORM_NODE;
        }

        // wait 100ms on data messages before updating the status

        if (mySession.getMessageType() == SCESession.MessageType.data) {
            // Data messages wait 100 ms before the status update; an interrupt just ends the wait
            // early.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {}
        }

        info.updateStatus(mySession, type);
    }

    /**
     * Creates the desktop DebugInfo on demand; it is called at the start of processRequest and
     * again when a debug host or port parameter arrives.
     */
    private void checkDebug(SCESession mySession) {
        // set up the debug info for the desktop platform

        if (!mySession.getPlatformSettings().getPlatform().equals("Desktop")) {
            return;
        }

        DebugInfo info = (DebugInfo) mySession
        .getProperty("com.jaltatia.sce.runtime.debuginfo");

        if (info == null) {
            info = new DebugInfo(mySession);
            mySession.setProperty("com.jaltatia.sce.runtime.debuginfo", info);
        }
    }

    /**
     * Case-insensitive prefix test, so both multipart/form-data; boundary=x and
     * Multipart/Form-Data count; a missing content type is not multipart.
     */
    private static boolean isMultiPart(HttpServletRequest request) {
        String contentType = request.getContentType();

        if ((contentType != null)
                && contentType.toLowerCase().startsWith(
                "multipart/form-data")) {
            return true;
        }

        return false;
    }

    /**
     * Takes the text after the first ';', then after the first '=', removes one pair of
     * surrounding quotes and trims: multipart/form-data; boundary="abc" yields abc. Only called
     * after isMultiPart, so the content type is non-null.
     */
    private String getBoundary(HttpServletRequest request) {
        String contentType = request.getContentType();

        int index = contentType.indexOf(';');

        contentType = contentType.substring(index + 1);

        index = contentType.indexOf('=');
        String boundary = contentType.substring(index + 1);

        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1);
            boundary = boundary.substring(0, boundary.length() - 1);
        }

        return boundary.trim();
    }

    /**
     * Normalises a posted value. null becomes the empty string. A value with the encrypted prefix
     * is decrypted and returned without further conversion. Multipart values pass through
     * unchanged, and other values are decoded again.
     */
    public static String convertString(String value, SCESession mySession,
            boolean isMultiPart) {

        if (value == null) {
            return "";
        }

        if (value.startsWith("___JaltatiaEncrypted_")) {
            value = decryptValue(value);

            return value;
        }

        try {

            if (isMultiPart) {
                // multipart form data is already utf-8, do a
                // simple pass through
                return (value);
            } else {// encode the default string as UTF-8
                // Each char keeps only its low 8 bits, and the bytes are decoded as UTF-8. This
                // recovers UTF-8 text that was decoded one byte per char: the two chars 0xC3 0xA9
                // become é. A char above 0xFF loses its high bits.
                byte[] bytes = new byte[value.length()];

                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) (value.charAt(i));
                }

                return (new String(bytes, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this fallback returns the unconverted
            // value with a warning alarm.
            ReportInfo.alarm("Warning", "Error converting string", e,
                    mySession);
            return value;
        }

    }

    /**
     * Stores one posted value, trimmed and converted, into the variable or field named by the
     * parameter. The first time a variable is touched in this request, tracked in varSeen, any
     * collection on it is removed; later parameters for the same variable skip that step.
     */
    private void storeSingleValue(String name, String value,
            SCESession mySession, HashMap<String, String> varSeen,
            boolean isMultiPart) {

        ParamName paramName = new ParamName(name);
        value = convertString(value.trim(), mySession, isMultiPart);

        IVariable variable = mySession.getVariable(paramName.getVarName());
        if (varSeen.get(paramName.getVarName()) == null) {

            // first value for this variable, drop any collection
            // before setting the value
            if (variable.isCollection()) {
                variable.removeCollection();
            }
            varSeen.put(paramName.getVarName(), paramName.getVarName());
        }

        IVariableField field;

        if (paramName.getFieldName() == null) {
            field = mySession.getVariableField(paramName.getVarName());
        } else {
            field = mySession.getVariableField(paramName.getVarName(),
                    paramName.getFieldName());
        }

        // A name with no matching field is only traced at level 1 and is otherwise ignored.
        if (field != null) {
            field.setValue(value);

            if (mySession.isDDTraceEnabled()) {

                String logValue = value;

                Boolean isPrivate = (Boolean) field
                .getAttribute("jaltatia.dd.private");

                // Private fields are stored normally; only the trace text is masked.
                if (isPrivate) {
                    logValue = "*** value skipped due to privacy ***";
                }

                mySession.getTraceOutput().writeln(
                        2,
                        "Storing :" + name + " to " + paramName.toString()
                        + "  as [" + logValue + "]");
            }
        } else {
            if (mySession.isDDTraceEnabled()) {
                mySession.getTraceOutput().writeln(1,
                        "no variable for " + paramName.toString());
            }
        }
    }

    /**
     * Stores a separator-delimited value as one element per token of the named field. With
     * separator ',', a, b ,c yields three elements a, b and c, each trimmed and converted.
     * StringTokenizer skips empty tokens, so a,,b yields two.
     */
    private void storeCollectionValue(String name, String value,
            SCESession mySession, char separatorChar,
            HashMap<String, String> varSeen, boolean isMultiPart) {

        ParamName paramName = new ParamName(name);
        StringTokenizer tokens = new StringTokenizer(value, separatorChar + "");
        ICollection collection = null;

        IVariable variable = mySession.getVariable(paramName.varName);

        IVariableField field;

        if (paramName.getFieldName() == null) {
            field = mySession.getVariableField(paramName.getVarName());
        } else {
            field = mySession.getVariableField(paramName.getVarName(),
                    paramName.getFieldName());
        }

        // Returns before touching any collection if no field matches the name.
        if (field == null) {
            if (mySession.isDDTraceEnabled()) {
                mySession.getTraceOutput().writeln(1,
                        "no variable for " + paramName.toString());
            }
            return;
        }

        if (mySession.isDDTraceEnabled()) {
            Boolean isPrivate = (Boolean) field
            .getAttribute("jaltatia.dd.private");

            String logValue = value;

            if (isPrivate) {
                logValue = "*** value skipped due to privacy ***";
            }

            mySession.getTraceOutput().writeln(
                    2,
                    "Storing :" + name + " to " + paramName.toString()
                    + "  as [" + logValue + "]");
        }

        // The first parameter for a variable in this request replaces any collection with a fresh
        // one. Later parameters for the same variable fill that collection, so several fields of
        // one complex variable can be posted as parallel lists.
        if (varSeen.get(paramName.getVarName()) == null) {
            // a value is being stored to this variable for the first time
            // so we start with a fresh collection
            if (variable.isCollection()) {
                variable.removeCollection();
            }

            varSeen.put(paramName.getVarName(), paramName.getVarName());
            variable.addCollection();
        }

        collection = variable.getCollection();

        // Needed when storeSingleValue saw this variable first: it removed the collection and
        // marked the variable as seen, so none was created above.
        if (collection == null) {
            collection = variable.addCollection();
        }

        // The collection only grows. With 2 elements and 4 tokens, two elements are appended; with
        // 5 elements and 3 tokens, the last two elements keep their old values because the loop
        // below stops when the tokens run out.
        if (collection.size() < tokens.countTokens()) {

            // countTokens does not change inside this loop because no token has been read yet.
            for (int i = collection.size(); i < tokens.countTokens(); i++) {
                collection.append();
            }
            if (mySession.isDDTraceEnabled()) {
                mySession.getTraceOutput().writeln(
                        1,
                        "Collection Mismatch, going bigger, New size is:"
                        + collection.size());
            }

        }

        // Writing relies on the cursor: after each next() the field object refers to the current
        // element, so the i-th token lands in the i-th element.
        collection.reset();

        int i = 0;
        while (collection.hasMore() && tokens.hasMoreTokens()) {
            collection.next();

            String valueItem =

                convertString(tokens.nextToken().trim(), mySession,
                        isMultiPart);

            field.setValue(valueItem);
            // i is incremented before tracing, so element numbers in the trace start at 1.
            i++;

            if (mySession.isDDTraceEnabled()) {
                Boolean isPrivate = (Boolean) field
                .getAttribute("jaltatia.dd.private");

                String logValueItem = valueItem;

                if (isPrivate) {
                    logValueItem = "*** value skipped due to privacy ***";
                }

                mySession.getTraceOutput().writeln(
                        2,
                        "Storing :" + paramName.toString() + "[" + (i)
                        + "]  as [" + logValueItem + "]");
            }
        }

        // Leaves the cursor on the first element, or unmoved for an empty collection.
        collection.reset();

        if (collection.size() > 0) {
            collection.next();
        }
    }

    // return true if we did something with one of these

    private boolean handleSpecialVariables(SCESession mySession, String name,
            String value, HashMap<String, String> varSeen, boolean isMultipart) {

        // true is returned only for names consumed here. Shared mode, the two SIP call id names
        // and the converse fields on non-portal platforms leave it false, so saveVariable also
        // stores them as ordinary variables.
        boolean result = false;

        // ddtrace is set up
        if (name.equals("ddtrace")) {
            // Any value other than true still consumes the parameter without turning the trace
            // off.
            if (value.equals("true")) {
                mySession.setTraceOn(true);
            }
            result = true;
        }

        else if (name.equals("_jaltatiaMessage")) {// don't do anything
            result = true;
        }

        else if (name.equals("session___sharedmode")) {
            // Remembered for the shared UUI step in processRequest and also stored as a normal
            // variable, since result stays false.
            mySession.setProperty(SAW_UUI, value);
        }
        // get asr info
        else if (name.equals("__ddasr")) {

            // Only values present as keys of SCERT.ASR_TYPES_MAP are applied; anything else raises
            // a warning alarm.
            String genType = (String) SCERT.ASR_TYPES_MAP.get(value);

            if (genType != null) {
                mySession.getPlatformSettings().setASR(value);
            } else {
                ReportInfo.alarm("Warning", "Invalid asr option [" + value
                        + "]", mySession);
            }
            result = true;
        }

        // get platform info
        else if (name.equals("__ddrt")) {

            // Short codes map to platform names, such as dt to Desktop and ir to IR, which later
            // gate the debug and virtual channel steps.
            if (value.equals("dt")) {
                mySession.getPlatformSettings().setPlatform("Desktop");

            } else if (value.equals("vp")) {
                mySession.getPlatformSettings().setPlatform("Voice Portal");

            } else if (value.equals("aaep")) {
                mySession.getPlatformSettings()
                .setPlatform("Experience Portal");
            } else if (value.equals("ir")) {
                mySession.getPlatformSettings().setPlatform("IR");
            } else if (value.equals("mps")) {
                mySession.getPlatformSettings().setPlatform("MPS");
            } else {
                ReportInfo.alarm("Warning", "Invalid platform option ["
                        + value + "]", mySession);
            }
            result = true;
        }
        // set up debug port
        else if (name.equals("sagecfhport")) {
            checkDebug(mySession);

            DebugInfo info = (DebugInfo) mySession
            .getProperty("com.jaltatia.sce.runtime.debuginfo");

            // If the platform is not Desktop yet when this parameter is handled, checkDebug
            // creates nothing and the port is dropped. A non-numeric port makes parseInt throw out
            // of saveVariable, whose try does not cover this call.
            if (info != null) {
                info.setRemotePort(Integer.parseInt(value));
            }

            result = true;
        }

        // set up debug host
        else if (name.equals("sagecfhhost")) {
            checkDebug(mySession);

            DebugInfo info = (DebugInfo) mySession
            .getProperty("com.jaltatia.sce.runtime.debuginfo");

            if (info != null) {
                info.setRemoteHost(value);
            }

            result = true;
        }

        // set run module
        else if (name.equals("sagerunmodule")) {
            // set this mode so that we know we don't remove an
            // empty stack upon exit
            mySession.setRunmodule(true);
            // Run-module mode makes requestHandler defer session removal on an empty stack instead
            // of removing at once.
            result = true;
        }

        // set run in debug mode
        else if (name.equals("___runindebug")) {
            mySession.setRunInDebug(true);
            result = true;
        }

        // if this is a module call, set the current language from the
        // part before the '~'

        else if (name.equals("sagecall")) {

            // For en~main the language becomes en; without '~' the whole value is the language.
            // Either way the raw value is kept in ___sagecall.
            try {
                int index = value.indexOf('~');

                if (index != -1) {
                    String lang = value.substring(0, index);
                    mySession.setCurrentLanguage(lang);
                } else {
                    mySession.setCurrentLanguage(value);
                }
            } catch (Exception e) {
                ReportInfo.alarm("Warning",
                        "Invalid language in module call", e, mySession);
            }

            // keep track of this for reporting

            IVariable variable = SimpleVariable
            .createSimpleVariable("___sagecall", value, null,
                    mySession, false, false);

            mySession.putVariable(variable);

            result = true;
        }

        else if (name.equals("_sipcallid")) {
            // Don't propagate this call id if it is set to the special ir value
            if(!value.equals("ir"))
            {
               // The literal ir is ignored; any other value is put into the session as the
               // _sipcallid variable, and because result stays false saveVariable also stores it
               // through the normal path.
               IVariable sCallID = SimpleVariable.createSimpleVariable("_sipcallid", value, null, mySession, false, true);
               mySession.putVariable(sCallID);
            }
        }

        else if (name.equals("__sipcallid")) {
            // Don't propagate this call id if it is set to the special ir value
            if(!value.equals("ir"))
            {
               // Same handling for the double-underscore variant.
               IVariable sCallID = SimpleVariable.createSimpleVariable("__sipcallid", value, null, mySession, false, true);
               mySession.putVariable(sCallID);
            }
        }
        
        else if (name.indexOf("___returnvalue") != -1) {
            // Return values are always stored as a single value, even when they contain the
            // collection separator.
            storeSingleValue(name, value, mySession, varSeen, isMultipart);
            result = true;
        }

        // on portal platforms conversefirst and conversesecond are taken
        // from the '#' separated session:vpconverseondata value

        else if (name.equals("session___conversefirst")
                || name.equals("session___conversesecond")) {

            // Only on the two portal platforms are the posted converse values ignored and both
            // fields derived from session:vpconverseondata; elsewhere result stays false and the
            // posted value is stored normally.
            String platform = mySession.getPlatformSettings().getPlatform();

            if (platform.equals("Voice Portal")
                    || platform.equals("Experience Portal")) {

                result = true;

                IVariableField vpconverse = mySession.getVariableField(
                        "session", "vpconverseondata");
                String vpconverseValue = vpconverse.getStringValue();

                // Split on '#': abc#def#ghi sets first to abc and second to def; abc# and abc set
                // only first; an empty value sets neither.
                if (vpconverseValue.length() > 0) {

                    // has a conversation first

                    int i = vpconverseValue.indexOf('#');

                    if (i != -1) {
                        // there was a hash for vars
                        String data = vpconverseValue.substring(0, i);
                        IVariableField first = mySession.getVariableField(
                                "session", "conversefirst");
                        first.setValue(data);

                        if ((i + 1) < vpconverseValue.length()) {
                            // has a conversation second

                            vpconverseValue = vpconverseValue
                            .substring(i + 1);

                            i = vpconverseValue.indexOf('#');

                            if (i != -1) {
                                // there was a second hash for vars
                                data = vpconverseValue.substring(0, i);
                            } else {
                                // there is not another hash
                                data = vpconverseValue;
                            }

                            IVariableField second = mySession
                            .getVariableField("session",
                            "conversesecond");
                            second.setValue(data);
                        }
                    } else {
                        // has no hash's but may have a first
                        IVariableField first = mySession.getVariableField(
                                "session", "conversefirst");

                        first.setValue(vpconverseValue);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Called for each posted variable from storeVariables
     */

    public void saveVariable(SCESession mySession, String name, String value,
            HashMap<String, String> varSeen, boolean isMultiPart) {

        // Special parameters are handled first. A value containing the platform's collection
        // separator is stored as a collection, and any other value as a single value. Storage
        // errors are swallowed and traced only when tracing is on and the name lacks the two
        // hidden-field prefixes. Exceptions from handleSpecialVariables are outside the try and
        // reach the caller.
        if (!handleSpecialVariables(mySession, name, value, varSeen,
                isMultiPart)) {

            try {
                char separatorChar = mySession.getPlatformSettings()
                .getCollectionSeparator();

                // values containing the separator are stored as a
                // collection, others as a single value

                if (value.indexOf(separatorChar) != -1) {
                    storeCollectionValue(name, value, mySession,
                            separatorChar, varSeen, isMultiPart);
                } else {
                    storeSingleValue(name, value, mySession, varSeen,
                            isMultiPart);
                }
            } catch (Exception e) {
                if (mySession.isDDTraceEnabled()) {
                    if (!name.startsWith("avayadonot")
                            && !name.startsWith("__VP")) {// this is a hidden
                        // field
                        mySession.getTraceOutput()
                        .writeln(1,
                                "Not able to save posted variable information ["
                                + name + "]");
                    }
                }
            }
        }
    }

    // util for debug output

    private static char getHexChar(int b) {
        // Maps 0-15 to an upper-case hex digit; bytesToHexString masks to four bits, so the '?'
        // default is never reached from there.
        switch (b) {
            case 0:
                return '0';

            case 1:
                return '1';

            case 2:
                return '2';

            case 3:
                return '3';

            case 4:
                return '4';

            case 5:
                return '5';

            case 6:
                return '6';

            case 7:
                return '7';

            case 8:
                return '8';

            case 9:
                return '9';

            case 10:
                return 'A';

            case 11:
                return 'B';

            case 12:
                return 'C';

            case 13:
                return 'D';

            case 14:
                return 'E';

            case 15:
                return 'F';

            default:
                return '?';
        }
    }

    /**
     * Each char is cast to a byte, so only its low 8 bits are shown, as two hex digits plus a
     * space: AB gives 41 42 with a trailing space. The buffer is sized at three output chars per
     * input char.
     */
    public static String bytesToHexString(String data) {
        StringBuffer sb = new StringBuffer(data.length() * 3);

        for (int i = 0; i < data.length(); i++) {
            byte b = (byte) data.charAt(i);

            // The & 0x0F after the shift removes sign extension for bytes of 0x80 and above, so
            // 0xC3 gives C3.
            sb.append(getHexChar((b >> 4) & 0x0F));
            sb.append(getHexChar(b & 0x0F));
            sb.append(' ');
        }

        return sb.toString();
    }

    // decrypt helper

    private static String decryptValue(String value) {

        // Strips the prefix, decrypts the remaining text's bytes, taken in the platform default
        // charset, and reads the result as UTF-8; any failure becomes an SCERuntimeException.
        value = value.substring("___JaltatiaEncrypted_".length());

        try {
            value = new String(Crypto.decrypt(value.getBytes()), "UTF-8");
            return value;
        } catch (Exception e) {
            throw new SCERuntimeException(e);
        }
    }

    // Store the posted variables into the session variables

    final Hashtable storeVariables(SCESession mySession) {

        // if we are doing a forward or a redirect we don't have any posted
        // variables to save
        if (mySession.isForwardRedirect()) {
            // A null result also means processRequest has no parsed table to scan for breadcrumbs.
            return null;
        }

        HttpServletRequest request = mySession.getRequest();
        Hashtable fields = null;
        // varSeen lives for this request only and lets the first value for each variable reset its
        // collection.
        HashMap<String, String> varSeen = new HashMap<String, String>();

        // Multipart posts are parsed from the input stream into a table of String or FileInfo
        // values, with uploads written to the session's temp directory. Any failure in this branch
        // is only alarmed, and variables saved before it keep their values. If parsing itself
        // fails, fields stays null.
        if (isMultiPart(request)) {
            try {

                String boundary = getBoundary(request);
                HttpMultiPartParser multi = new HttpMultiPartParser(mySession);

                fields = multi.parseData(request.getInputStream(), boundary,
                        mySession.getAbsoluteTempDirPath());

                Enumeration<?> names = fields.keys();

                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    Object value = fields.get(name);

                    String valueStr = null;

                    if (value instanceof String) {
                        valueStr = (String) value;
                    } else if (value instanceof FileInfo) {
                        FileInfo fileInfo = (FileInfo) value;
                        // An upload is stored as a URL to its temp file, and the file is
                        // registered with the session.
                        valueStr = fileInfo.getLocalFile().getName();

                        // from the name of the file, we put together a URL
                        // that is visible to the web server
                        valueStr = mySession.getTempFileURL(valueStr)
                        .toString();

                        // register the temp file with the session
                        mySession.addTempFile(fileInfo.getLocalFile()
                                .getAbsolutePath());

                        // Parts whose transfer encoding is base64 are decoded in place: the whole
                        // file is read, decoded and written back over itself. Other non-binary
                        // encodings are left as they are.
                        if (!fileInfo.getTransferEncoding().equals("binary")) {
                            if (fileInfo.getTransferEncoding().equals(
                                    "base64")) {
                                InputStream is = null;
                                FileOutputStream os = null;

                                try {
                                    // Get the size of the file
                                    is = new FileInputStream(fileInfo
                                            .getLocalFile());
                                    // The buffer is sized from the file length, so the whole file
                                    // is held in memory at once.
                                    byte[] buf = new byte[(int) fileInfo
                                                          .getLocalFile().length()];

                                    // Read in the bytes
                                    is.read(buf);
                                    is.close();

                                    // Write out the decoded bytes
                                    os = new FileOutputStream(fileInfo
                                            .getLocalFile());
                                    byte[] decoded = Base64.decodeBase64(buf);
                                    os.write(decoded);
                                    os.close();
                                } catch (Exception ex) {
                                    mySession
                                    .throwRTException("Unknown request parameter "
                                            + value.getClass().getName());
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (Exception ignore) {}
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (Exception ignore) {}
                                    }
                                }
                            }
                        }
                    } else {
                        mySession.throwRTException("Unknown request parameter "
                                + value.getClass().getName());
                    }

                    // ___DDSESSIONID is never saved as a variable in any of the three loops.
                    if (!name.equals("___DDSESSIONID")) {
                        saveVariable(mySession, name, valueStr, varSeen, true);
                    }
                }
            } catch (Exception e) {
                ReportInfo.alarm("Warning",
                        "Error saving posted variable information", e,
                        mySession);
            }
        } else {
            // Plain posts: only the first value of a repeated parameter is seen, since
            // getParameter returns the first of several.
            Enumeration<?> names = request.getParameterNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = request.getParameter(name);

                if (!name.equals("___DDSESSIONID")) {
                    saveVariable(mySession, name, value, varSeen, false);
                }
            }

            // Cached parameters under vpparamscache fill in names absent from this request, after
            // the real parameters are saved, so a posted value always wins over the cache.
            @SuppressWarnings("unchecked")
            Map<String, String> vpParamCache = (Map<String, String>) mySession
            .getProperty("vpparamscache");
            if (vpParamCache != null) {
                for (Map.Entry<String, String> param : vpParamCache
                        .entrySet()) {
                    String name = param.getKey();
                    if (request.getParameter(name) == null) {
                        String value = param.getValue();
                        if (!name.equals("___DDSESSIONID")) {
                            saveVariable(mySession, name, value, varSeen, false);
                        }
                    }
                }
            }
        }

        varSeen.clear();

        // Non-null only when multipart parsing succeeded; processRequest uses this to choose where
        // breadcrumb values come from.
        return fields;
    }

    /**
     * Forwards the request to the given location without posting any data.
     * 
     * @param mySession
     * @param location
     * @throws IOException
     * @throws ServletException
     */
    public final void forward(SCESession mySession, String location)
    throws IOException, ServletException {

        // A request no longer valid for this servlet class is abandoned without forwarding.
        if (!mySession.isRequestStillValid(this.getClass(), true)) {
            System.out
            .println("*** Abandoning thread sessionid ["
                    + mySession.getSessionId()
                    + "], request invalid, forward stopped");
            return;
        }

        // The page time is recorded and its property cleared here, so requestHandler finds no
        // start time and does not record the request again.
        Long start = (Long) mySession.getProperty("___sage.pagerequest.start");

        if (start != null) {
            long stop = System.currentTimeMillis();

            Performance.update("_jaltatia-servlet-request|Servlet Request", (stop
                    - start), mySession.getServlet().getServletName());
            mySession.removeProperty("___sage.pagerequest.start");
        }

        HttpServletRequest request = mySession.getRequest();
        HttpServletResponse response = mySession.getResponse();

        if (request == null) {
            ReportInfo.alarm("Warning", "Unable to forward to " + location
                    + " request is null, application stoping sessionid["
                    + mySession.getSessionId() + "],", mySession);
            return;
        }

        if (response == null) {
            ReportInfo.alarm("Warning", "Unable to forward to " + location
                    + " response is null, application stoping sessionid["
                    + mySession.getSessionId() + "],", mySession);
            return;
        }

        RequestDispatcher dispatcher = request.getRequestDispatcher(location);

        if (dispatcher == null) {
            ReportInfo.alarm("Warning", "Unable to forward to " + location
                    + " dispatcher is null, application stoping sessionid["
                    + mySession.getSessionId() + "],", mySession);
            return;
        }

        // Set before dispatching, so the servlet handling the forwarded request skips storing
        // posted values and logs an empty breadcrumb, unless frame unwinding there clears the
        // flag.
        mySession.setForwardRedirect(true);
        dispatcher.forward(request, response);
    }

    /**
     * Same checks and timing as forward, but answers the client with an HTTP redirect to an
     * absolute URL built from the location.
     */
    public final void redirect(SCESession mySession, String location)
    throws IOException, ServletException {

        if (!mySession.isRequestStillValid(this.getClass(), true)) {
            System.out
            .println("*** Abandoning thread sessionid ["
                    + mySession.getSessionId()
                    + "], request invalid, forward stopped");
            return;
        }

        Long start = (Long) mySession.getProperty("___sage.pagerequest.start");

        if (start != null) {
            long stop = System.currentTimeMillis();

            Performance.update("_jaltatia-servlet-request|Servlet Request", (stop
                    - start), mySession.getServlet().getServletName());
            mySession.removeProperty("___sage.pagerequest.start");
        }

        HttpServletRequest request = mySession.getRequest();
        HttpServletResponse response = mySession.getResponse();

        if (request == null) {
            ReportInfo.alarm("Warning", "Unable to forward to " + location
                    + " request is null, application stoping sessionid["
                    + mySession.getSessionId() + "],", mySession);
            return;
        }

        if (response == null) {
            ReportInfo.alarm("Warning", "Unable to forward to " + location
                    + " response is null, application stoping sessionid["
                    + mySession.getSessionId() + "],", mySession);
            return;
        }

        // resolve the location against the copy of the request url

        URL reqURL = new URL(mySession.getRequestCopyURL());
        // A relative location resolves against the stored request copy URL: a copy ending in
        // /app/Node1 with location Node2 gives the same URL ending in /app/Node2. A malformed URL
        // throws MalformedURLException, an IOException.
        URL locURL = new URL(reqURL, location);

        if (mySession.isDDTraceEnabled()) {
            mySession.getTraceOutput().writeln(1,
                    "request url copy is [" + mySession.getRequestCopyURL()
                    + "]");
            mySession.getTraceOutput().writeln(1, "location is [" + location
                    + "]");
            mySession.getTraceOutput().writeln(1,
                    "redirecting to [" + locURL.toString() + "]");
        }

        mySession.setForwardRedirect(true);
        // The marker lives until requestHandler removes it at the start of the next request.
        mySession.setProperty("___sageredirectnoxml", "___sageredirectnoxml");
        mySession.getResponse().sendRedirect(locURL.toString());
    }

    // "1" if the in path is the preferred path

    public String isPreferedPath() {
        // The default of 1 means processRequest writes nothing to session:exitPreferredPath.
        return "1";
    }

    /**
     * Default false; nothing in this class reads it.
     */
    public boolean isSecureFetch() {
        return false;
    }

    /**
     * Calls throwRTException with the given message when the name is empty, when the finder
     * reports a PROMPT or GRAMMAR resource missing for the current language, or when the lookup
     * fails. Other resource types only get the empty-name check.
     */
    public void validateResource(SCESession mySession, String resType,
            String resName, String errorMessage) {
        boolean result = true;

        if (resName.length() == 0) {
            mySession.throwRTException(errorMessage);
        }

        try {
            if (resType.equals("PROMPT")) {
                result = PromptFinder.veryExists(resName, mySession
                        .getCurrentLanguage(), mySession);
            }

            if (resType.equals("GRAMMAR")) {
                result = GrammarFinder.veryExists(resName, mySession
                        .getCurrentLanguage(), mySession);
            }

        } catch (Exception e) {
            mySession.throwRTException(errorMessage, e);
        }

        if (!result) {
            mySession.throwRTException(errorMessage);
        }
    }

    /**
     * Default empty body; subclasses supply the JSON that sendJsonData writes.
     */
    public String getJsonData(SCESession mySession) {
        return "";
    }

    protected final void sendJsonData(SCESession mySession) {

        try {
            // The charset must be set before getWriter for the writer to encode with UTF-8, so
            // this order is required.
            mySession.getResponse().setContentType("text/json; charset=UTF-8");

            PrintWriter output = mySession.getResponse().getWriter();

            String jsonData = getJsonData(mySession);
            // No need to perform conversion since
            // Servlet engine handles correct encoding.
            output.write(jsonData);

        } catch (IOException e) {
            // Write failures become a runtime exception with the original as cause.
            mySession.throwRTException("Send reply error", e);
        }
    }

}
