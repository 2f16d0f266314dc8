/*
 * Runs a data node in a call flow: it sets up local variables, runs data actions, then moves on to
 * the next flow node. handleRequest fills a fresh DataContext from getLocalVariables, puts it on
 * the session and calls the subclass's executeDataActions. If that reports no branch, the target
 * comes from setNext, or else from getNext. In bean mode the target's name is stored for
 * getNextNodeName instead of forwarding the request. evaluateActions runs a collection of actions
 * in order, checking debug breakpoints as it goes, and returns true as soon as one of them
 * branches.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.IDataContext;
import com.jaltatia.sce.runtimecommon.IDebugging;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class Data extends AppServlet
{
    /**
     * Set through setNext; when non-null it takes precedence over getNext in handleRequest.
     */
    private Next nextValue = null;
    /**
     * Changes how a branch is taken: the target name is stored in nextForBeanExecutor instead of
     * calling forward, and nodeName is used as the form name for breakpoints.
     */
    private boolean executeAsBean;
    private String nodeName;
    /**
     * Stays null until a branch or a resolved Next is recorded in bean mode.
     */
    private String nextForBeanExecutor = null;

    /**
     * Bean mode can only be switched on; nothing in this class clears executeAsBean again.
     */
    public void setExecuteAsBean(final String name)
    {
        this.nodeName=name;
        this.executeAsBean=true;
    }

    /**
     * Only meaningful after handleRequest or evaluateActions has run in bean mode; otherwise null.
     */
    public String getNextNodeName()
    {
        return this.nextForBeanExecutor;
    }

    /**
     * Must return true when the actions already branched (forwarded or recorded a bean target), so
     * handleRequest skips resolving its own Next.
     */
    public abstract boolean executeDataActions(SCESession mySession) throws Exception;

    /**
     * Consulted only when setNext was not called and no action branched; a null result is allowed
     * only in bean mode.
     */
    public abstract Next getNext(SCESession mySession);

    public void setNext(Next next)
    {
        nextValue = next;
    }

    // @return Collection of VariableInfo objects that represent local variables encountered
    // in this particular DataCollection, or null if there are none.

    public Collection<VariableInfo> getLocalVariables()
    {
        // The default of null means handleRequest adds no local variables.
        return null;
    }

    // the context must be explicitly cleaned to release memory.
    public static class DataContext implements IDataContext
    {
        /**
         * Keyed by the plain variable name; VariableInfo has already stripped any "(L)" suffix.
         */
        private Map<String,IVariable> localVariables = new HashMap<String,IVariable>();

        public DataContext()
        {
            super();
        }

        public void addVariable(VariableInfo variableInfo)
        {
            IVariable variable = null;
            // Builds a complex variable from the parallel fields and values arrays, or a simple
            // variable from the single value. A repeated name replaces the earlier entry in the
            // map.
            if(variableInfo.isComplex())
            {
                variable = ComplexVariable.createComplexVariable(variableInfo.getName(), 
                                                          variableInfo.getFields(),
                                                          variableInfo.getValues(),
                                                          null,
                                                          null,
                                                          false,
                                                          false);
            }
            else
            {
                variable = SimpleVariable.createSimpleVariable(variableInfo.getName(), 
                                                        variableInfo.getValue(),
                                                        null,
                                                        null,
                                                        false,
                                                        false);           
            }
            //Local variables are stored under their plain name, without the '(L)' suffix.
            localVariables.put(variableInfo.getName(),variable);
        }

        public IVariable getVariable(String varName) 
        {
            return localVariables.get(varName);
        }

        /**
         * Returns the names with "(L)" appended, for example "count" becomes "count(L)".
         * getVariable expects the plain name, so the suffix must be removed before looking a name
         * up.
         */
        public Collection<String> getVariableNames() 
        {
            ArrayList<String> names = new ArrayList<String>();
            Collection<String> localNames = localVariables.keySet();
            for(String name : localNames)
            {
                names.add(name+"(L)");
            }
            return names;
        }   

        public void cleanup()
        {
            //clear the local variable store
            localVariables.clear();
        }
    }

    @Override
    public final void handleRequest(final SCESession mySession) throws IOException, ServletException
    {
        boolean branched = false;
        // A new context per request, so local variables never carry over between requests.
        DataContext dataContext = new DataContext();


        try
        {
            //Get the locally defined variables for this datacollection
            //and populate the local context.
            Collection<VariableInfo> localVariable = getLocalVariables();
            if(localVariable != null)
            {
                for(VariableInfo varInfo : localVariable)
                {
                    dataContext.addVariable(varInfo);
                }
            }

            // Installed before the actions run so they can read and write the local variables.
            mySession.setDataContext(dataContext);
            /* The return value tells whether the data actions already branched
             * to another node.
             */
            branched=executeDataActions(mySession);
        }
        catch (Exception e)
        {
            //To ensure cleanliness clean up local context in case of exception also
            dataContext.cleanup();

            // IOException and ServletException pass through unchanged. Any other exception becomes
            // a ServletException whose message is the text produced by Trackable.formatException.
            if (e instanceof IOException)
            {
               throw (IOException)e;
            }
            if (e instanceof ServletException)
            {
                throw (ServletException)e;
            }
            
            StringBuffer sb = new StringBuffer();
            Trackable.formatException(e, sb);
            throw new ServletException(sb.toString());
            
        }

        if (!branched)
        {
            Next next;
            // An explicit setNext value wins over getNext.
            if (nextValue == null)
            {
                next = getNext(mySession);
            }
            else
            {
                next = nextValue;
            }
            
            // A missing next is only allowed when executing as a bean
            if (next == null)
            {

                // Bean mode with no next just clears the locals and returns, leaving
                // nextForBeanExecutor unchanged.
                if (this.executeAsBean)
                {
                    //we have no next, we are executing as a bean, so we just cleanup our local data vars
                    dataContext.cleanup();
                    return;
                }
                String form = getName();
                mySession.throwRTException("Invalid Data Collection in form " + form + ", missing reference to next flow node");
            }

 		// Next object exists ...
 		//   and we are debugging the flow ...
                if (mySession.isRunInDebug() == true)
                {
                     // Both names start empty, so a failed lookup below still hands strings to
                     // checkBreakPoint.
                     String appName="";
                     String formName = "";

                     if (this.executeAsBean)
                     {
                         appName=mySession.getAppName();
                         formName=this.nodeName;
                     }
                     else
                     {

                         // Get just the application name. Remove the leading "/".

                        try
                        {
                            HttpServletRequest httpRequest = mySession.getRequest();
                            // Removes the leading slash, so "/myapp" gives "myapp". An empty
                            // context path makes substring(1) throw; the catch below then leaves
                            // appName empty.
                            appName    = httpRequest.getContextPath().substring(1);
                            formName = httpRequest.getServletPath();

                            //Remove the path component
                            int index = formName.lastIndexOf('/');
                            // For "/forms/Start" the last slash is at index 6, giving "Start".
                            // With no slash, lastIndexOf returns -1 and the whole path is kept.
                            formName = formName.substring(index+1);
                        }
                        catch(Exception e)
                        {
                            // Only writes a level-3 trace line, and only when tracing is enabled.
                            if(mySession.isDDTraceEnabled())
                            {
                                mySession.getTraceOutput().writeln(3, "Unexpected context path [" + mySession.getRequest().getContextPath()+"]");
                            }
                        }
                     }

                     // When this session property is absent, the Next breakpoint is not checked.
                     DebugInfo debugInfo = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");

                     if ((next instanceof IDebugging) && (debugInfo != null))
                     {
                         debugInfo.checkBreakPoint( appName, formName, next.getDebugId(), "Next");
                     }
                }


            // Locals are cleared before control passes on, so the target node does not see this
            // node's variables.
            dataContext.cleanup();
            if(this.executeAsBean)
            {
                this.nextForBeanExecutor=next.getNext();
            }
            else
            {
                forward (mySession, next.getNext());
            }

        }
        // Also reached after a branch; calling cleanup again on an already cleared map has no
        // effect.
        dataContext.cleanup();
    }

    /**
     * Actions are matched in the order of these instanceof checks, so an object that implements
     * several of the types is handled by the first match. The first branching action returns true
     * and any actions after it are skipped.
     */
    public boolean evaluateActions (final Collection actions, final SCESession mySession) throws Exception
    {
        String appName="";
        String formName = "";

        // Resolves the app and form names the same way as handleRequest, for breakpoint reporting.
        if (this.executeAsBean)
        {
            appName=mySession.getAppName();
            formName=this.nodeName;
        }
        else
        {

            // Get just the application name. Remove the leading "/".

            try
            {
                HttpServletRequest httpRequest = mySession.getRequest();
                appName    = httpRequest.getContextPath().substring(1);
                formName = httpRequest.getServletPath();

                //Remove the path component
                int index = formName.lastIndexOf('/');
                formName = formName.substring(index+1);
            }
            catch(Exception e)
            {
                if(mySession.isDDTraceEnabled())
                {
                    mySession.getTraceOutput().writeln(3, "Unexpected context path [" + mySession.getRequest().getContextPath()+"]");
                }
            }

        }

        DebugInfo debugInfo = null;

        // debugInfo stays null outside debug mode, which disables every breakpoint check in the
        // loop.
        if (mySession.isRunInDebug() == true)
        {
           debugInfo = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
        }

        try
        {
            Iterator iter = actions.iterator();
            while (iter.hasNext())
            {
                Object obj = iter.next();

                if (obj instanceof IExecutable)
                {
                    // Execute a Custom Function.
                    IExecutable  iEx  = (IExecutable) obj;

                    // If debugging, then check for breakpoint
                    if ((iEx instanceof IDebugging) && (debugInfo != null))
                    {
                        debugInfo.checkBreakPoint( appName, formName,  iEx.getDebugId(), "Operation");
                    }

                    // Execute this Function call (user).
                    iEx.execute();
                }
                else if (obj instanceof IPluggableExecutable)
                {
                    // Execute a Pluggable DataConnector
                     IPluggableExecutable  iEx  = (IPluggableExecutable) obj;

                     // An exception from the breakpoint check or from execute is reported through
                     // throwRTException, tagged with the connector's id. The completion trace line
                     // is written only if that call returns.
                     try
                     {
                        LoggerUtil.writeTrace(mySession, 2, "Executing IPluggableExecutable "+
                                                                                      iEx.getId()+" : "+iEx.getTraceMessage());
                        if ((iEx instanceof IDebugging) && (debugInfo != null))
                        {
                            debugInfo.checkBreakPoint( appName, formName,  iEx.getDebugId(), "Pluggable Operation");
                        }

                        iEx.execute(mySession);
                     }
                     catch (Exception pex)
                     {
                        mySession.throwRTException("Pluggable Data Connector ["+iEx.getId()+"]", pex);
                     }
                     LoggerUtil.writeTrace(mySession, 2, "Completed IPluggableExecutable "+
                                                                                      iEx.getId());
                }

                else if (obj instanceof Next)
                {
                    // Jump to a Next and then bail out of loop.
                    Next next = (Next) obj;

                    // If debugging, then check for breakpoint
                    if ((next instanceof IDebugging) && (debugInfo != null))
                    {
                        debugInfo.checkBreakPoint( appName, formName, next.getDebugId(), "Next");
                    }

                    // A Next always branches, either by recording the target name in bean mode or
                    // by forwarding.
                    if(this.executeAsBean)
                    {
                        this.nextForBeanExecutor=next.getNext();
                        return true;

                    }
                    else
                    {
                         // Jump to a Next for execution
                        forward(mySession, next.getNext());
                        return true;
                    }
                }

                else if (obj instanceof IEvaluatable)
                {
                    // Special case for Assignment
                    IEvaluatable iEval = (IEvaluatable) obj; // Assignment
                    
                    // If debugging, then check for breakpoint
                    if ((iEval instanceof IDebugging) && (debugInfo != null))
                    {
                        debugInfo.checkBreakPoint( appName, formName, iEval.getDebugId(), "Assign");
                    }

                    iEval.evaluate(mySession);
                }

               else if (obj instanceof Condition)
                {
                    // Special case for condition
                    Condition condition = (Condition)obj;

                    // If debugging, then check for breakpoint
                    if ((condition instanceof IDebugging) && (debugInfo != null))
                    {
                        debugInfo.checkBreakPoint( appName, formName, condition.getDebugId(), "Condition");
                    }

                    boolean evaluate = condition.evaluate(mySession);

                    LoggerUtil.writeTrace(mySession,2,(new StringBuilder()).append("Condition Evaluated to : ").append(evaluate).toString());

                    // Branches only when the condition is true and names a target. A false result,
                    // or a null target, falls through to the following action.
                    if (condition.getNext() != null && evaluate)
                    {
                        if(this.executeAsBean)
                        {
                            this.nextForBeanExecutor=condition.getNext();
                            return true;
                        }
                        else
                        {
                            // Jump to a Next for execution.
                            forward(mySession, condition.getNext());
                            return true;
                        }
                    }
                }
                else if (obj instanceof Trackable)
                {
                    Trackable track = (Trackable) obj;

                    // If debugging, then check for breakpoint
                    if ((track instanceof IDebugging) && (debugInfo != null))
                    {
                        debugInfo.checkBreakPoint(appName, formName, track.getDebugId(), "Tracking");
                    }
                    track.trackItems(mySession);
                }
                else
                {
                // Cannot handle this type of action.
                String form = getName();
                // Any object that is not one of the handled types is reported as an invalid
                // action.
                mySession.throwRTException("Invalid Data Action in form " + form);
                }
            }
        }
        
        catch(SCERuntimeException re)
        {
            // When a runtime exception carries an Exception as its cause, that cause is rethrown
            // instead, so callers see the underlying exception.
            Throwable t = re.getCause();
            if ((t != null) && (t instanceof Exception))
            {
                throw (Exception)t;
            }
            throw re;
        }
        // false means no branch was taken
        return false;
    }

    /**
     * Describes one local variable. The two-argument constructor makes a simple variable with a
     * single value; the three-argument one makes a complex variable with parallel fields and
     * values arrays and sets isComplex.
     */
    public static class VariableInfo
    {
        private String name;
        private String value;
        private String[] fields;
        private String[] values;
        private boolean isComplex;

        public VariableInfo(String name, String value)
        {
            // Strip the local variable suffix
            if(name.indexOf("(L)") > -1)
            {
                // Cuts the name at the first "(L)", so "total(L)" becomes "total". Any text after
                // the suffix is dropped as well, for example "a(L)b" becomes "a". The name must
                // not be null, since indexOf is called on it.
                int pos = name.indexOf("(L)");
                name = name.substring(0, pos);
            }
            this.name = name;
            this.value = value;
        }

        public VariableInfo(String name, String[] fields, String[] values)
        {
            // Strip the local variable suffix
            if(name.indexOf("(L)") > -1)
            {
                // Applies the same suffix stripping as the simple constructor, so both kinds of
                // variable are keyed alike in DataContext.
                int pos = name.indexOf("(L)");
                name = name.substring(0, pos);
            }
            this.name = name;
            this.fields = fields;
            this.values = values;
            this.isComplex = true;
        }

        /**
         * Factory for a simple variable; isComplex stays false.
         */
        public static VariableInfo createSimpleVariable(String name, String value)
        {
            return new VariableInfo(name, value);
        }

        /**
         * Factory for a complex variable; the arrays are stored as given, with no length check
         * between fields and values.
         */
        public static VariableInfo createComplexVariable(String name, String[] fields, String[] values)
        {
            return new VariableInfo(name, fields, values);
        }

        public String getName()
        {
            return name;
        }

        public String getValue()
        {
            return value;
        }

        public String[] getFields()
        {
            return fields;
        }

        public String[] getValues()
        {
            return values;
        }

        public boolean isComplex()
        {
            return isComplex;
        }
    }
}
