package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.CallFrame;
import com.jaltatia.sce.runtimecommon.IHttpSessionTimeoutHandler;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.License;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The first node of an application. It has no prompts, events, fields, transfer or record. It sets
 * up session state and the application's call frame, then renders a form that submits the captured
 * values at once.
 */
public abstract class Entry extends Form
{
    protected void service(HttpServletRequest req,HttpServletResponse resp) throws ServletException, IOException {

        String runtimeNature = getServletContext().getInitParameter("runtime-nature");

        // The "runtime-nature" init parameter must be set, since a missing one throws
        // NullPointerException. In a web runtime where the session id did not arrive by cookie, a
        // JSESSIONID cookie is issued. It is HttpOnly and scoped to the context path with a
        // trailing slash, so "/app" becomes "/app/".
        if(runtimeNature.equalsIgnoreCase("web")) {
            HttpSession session = req.getSession(false);
            if(session != null) {
                if (!req.isRequestedSessionIdFromCookie()) {
                    Cookie cookie = new Cookie("JSESSIONID", session.getId());
                    cookie.setHttpOnly(true);
                    String contextPath = getServletContext().getContextPath();
                    if (!contextPath.endsWith("/")) {
                        contextPath += "/";
                    }
                    cookie.setPath(contextPath);
                    resp.addCookie(cookie);
                }
            }
        }
        super.service(req, resp);
    }
    
	// Entry does not have prompt, event, fields, transfer or record
	public final Collection getPrompts(SCESession mySession) {
		return null;
	}
	public final Collection getEvents(SCESession mySession) {
		return null;
	}
	public final Collection getFields(SCESession mySession) {
		return null;
	}

	public final void updateFields(Collection fields, SCESession mySession) {
	}
	
	public final Transfer getTransfer(SCESession mySession) {
		return null;
	}
	
	public final Record getRecord(SCESession mySession) {
		return null;
	}	
	// Entry will have capture expressions
	public Collection getCaptureExpressions(SCESession mySession) {
		return null;
	}
	
	public abstract String getEntryName();
	abstract public String getRootDoc();
	abstract public void initializeVariables(SCESession mySession);
	
	/**
	 * Do servlet initialization necessary
	 * 
	 */
	protected void initializeServlet(SCESession mySession) {
		// call super class method
		super.initializeServlet(mySession);
		// get the root document
		String rootDoc = getRootDoc();
		// set the root doc into session
		mySession.setRootDoc(rootDoc);
		// The timeout handler looks up AppRoot and takes its OnSessionTimeout event. It then runs
		// that event's nodes in this thread until a node gives no next name or is neither Data nor
		// BasicServlet. Failures go to throwRTException with one shared message.
		mySession.setHttpSessionTimeoutHandler(new IHttpSessionTimeoutHandler() {
			public void handleTimout(SCESession session) {
				String message="Error executing http session timeout handler"; //$NON-NLS-1$
				Root root = null;
				try {
					root = (Root)FlowFinder.getFlowFinder(session.getCurrentLanguage()).getInstance("AppRoot"); //$NON-NLS-1$
				} catch(Exception e) {
					session.throwRTException(message, e);
				}
				
				Collection events = root.getEvents(session);	
				Iterator iter = events.iterator();
				OnSessionTimeout onSessionTimeout=null;
				while(iter.hasNext()) {
					Object obj = iter.next();
					// When several OnSessionTimeout events exist, the last one in the iteration is
					// used.
					if(obj instanceof OnSessionTimeout) {
						onSessionTimeout = (OnSessionTimeout)obj;
					}
				}

				String nextNodeName=null;
				if(onSessionTimeout!=null) {
					nextNodeName = onSessionTimeout.getNext();
				}

				// run the nodes of the session timeout flow until none follows
				try {
					while(nextNodeName!=null) {
						Object flowObject = FlowFinder.getFlowFinder(session.getCurrentLanguage()).getInstance(nextNodeName);
						if(flowObject instanceof Data) {
							Data data = (Data)flowObject;
							data.setExecuteAsBean(nextNodeName);
							data.handleRequest(session);
							nextNodeName=data.getNextNodeName();
						} else if(flowObject instanceof BasicServlet) {
							BasicServlet servlet = (BasicServlet)flowObject;
							servlet.setExeuteAsPOJO();
							servlet.handleRequest(session);
							nextNodeName=servlet.getNext();
						} else {
							nextNodeName=null;
						}
					}
				} catch(Exception e) {
					session.throwRTException(message, e);		
				}
			}
		});
		
		// push a frame for the application if none exists yet
		if( mySession.isStackEmpty() ) {
				mySession.pushFrame(mySession.getAppName());
		}
		else {
			if( !mySession.getTOSFrame().isLocalCall() ) {}
		}
		
		// initialize the application variables
		initializeVariables(mySession);
		
		//set exitPreferredPath default to 1
		IVariableField field = 
				mySession.getVariableField("session", "exitPreferredPath");  //$NON-NLS-1$//$NON-NLS-2$
		// This runs after initializeVariables, so any value the initializer gave exitPreferredPath
		// is replaced by "1" every time.
		field.setValue("1"); //$NON-NLS-1$
	}
	
	
	// input params of this application; none by default
	public Collection getInputParams(SCESession mysession) {
		return null;
	}
	
	// hook for subclasses to add input params
	public Collection updateInputParams( Collection inputParams, SCESession mySession ) {
		return inputParams;
	}
	
	public Collection getPluggableLifeCycle() {
		return Collections.EMPTY_LIST;
	}
	public Collection getPluggableVXMLContrib() {
		return Collections.EMPTY_LIST;
	}

	
	/**
	 * Renders the entry form, or skips rendering and forwards when this is a local call into a
	 * started app or a non-speech channel.
	 */
	final void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException {
		//flag which indicates whether we are in the start of the app,
		//the initial call, or jumped to/by any other app.
		boolean isInitialApp = true;
		
		IVariableField field = 
			mySession.getVariableField("___sagecall");  //$NON-NLS-1$
		// every call, a module call (sagecall) too, needs the runtime licence; a refused call ends
		if (!License.getInstance(mySession).isRuntimeEnabled()) {
			mySession.removeSession();
			mySession.throwRTException("Invalid runtime license"); //$NON-NLS-1$
		}
		// A missing ___sagecall variable marks the initial app. When the variable exists, this
		// entry was reached from another app.
		if(field == null) {
			isInitialApp = true;
			if(mySession.isDDTraceEnabled()) {
				mySession.getTraceOutput().writeln(2,"runtime_platform : " + mySession.getPlatformSettings().getPlatform()); //$NON-NLS-1$
				mySession.getTraceOutput().writeln(2,"runtime_asr : " + mySession.getPlatformSettings().getASR()); //$NON-NLS-1$
			}
			if(SCERT.PLATFORM_TYPES_REQUIRENATIVE.contains(mySession.getPlatformSettings().getPlatform())) {
				mySession.getTraceOutput().writeln(2,"DTMF Compatibility forced to NATIVE for platform " + mySession.getPlatformSettings().getPlatform()); //$NON-NLS-1$
			}
		} else {
			isInitialApp = false;
		}
		
		// The initial app always resets to the default language. A called app keeps the caller's
		// language unless none is set.
		if (isInitialApp || mySession.getCurrentLanguage() == null)
		{
			mySession.setDefaultLanguage();
		}
			
		//in the start app set the session channeltype variable from the message type
		if(isInitialApp) {
		
			IVariableField messageTypeField = mySession.getVariableField("session","channeltype");
			if(messageTypeField != null) {
				messageTypeField.setValue(mySession.getMessageType().toString());
			}
				
			if(mySession.isDDTraceEnabled()) {
				mySession.getTraceOutput().writeln(2, "MessageType is " + mySession.getMessageType().toString() ); //$NON-NLS-1$
			}
				
		}
		//the active plugin connector life cycle classes are stored in a session variable
		Collection<String> lifeCycleClassNames = getPluggableLifeCycle();
		// The variable is created on every request and holds exactly the class names from
		// getPluggableLifeCycle, an empty list by default.
		IVariable variable = SimpleVariable.createSimpleVariable("___sagertlifecycle", "", null, mySession, false, false); //$NON-NLS-1$ //$NON-NLS-2$
		mySession.putVariable(variable);
		IVariableField f = variable.getSimpleVariable();
		f.setValue(lifeCycleClassNames);
			
		//the active plugin connector vxml contributors should be obtained
		Collection<String> vxmlContribClassNames = getPluggableVXMLContrib();
		mySession.setProperty("___sagertVXMLContrib", vxmlContribClassNames);
		
		//notify every plugin life cycle class that the application started
		for(String className : lifeCycleClassNames) {
			IPluggableConnectorLifeCycle pdcLifeCycle = null;
			try {
				// Each class must have a public no-argument constructor. A failure in loading it
				// or in applicationStarted raises an alarm and goes to throwRTException.
				pdcLifeCycle = (IPluggableConnectorLifeCycle)Class.forName(className).newInstance();
				pdcLifeCycle.applicationStarted(mySession, isInitialApp);
			}
			catch (Exception e) {
				String message = "Error invoking PluggableConnectorInitialize class [" + className + "] for application started "; //$NON-NLS-1$
				ReportInfo.alarm("Error",message, e, mySession);
				mySession.throwRTException(message, e);
			}
		}
		
		mySession.removeProperty("vpparamscache"); //$NON-NLS-1$

		
		Submit submit = getSubmit(mySession);
		
		//for a local call into an already started app, or for a non-speech channel,
		//copy the input params and forward without rendering
		if((mySession.getTOSFrame().isLocalCall() && !isInitialApp)
			||(mySession.getMessageType() != SCESession.MessageType.speech)) {
			CallFrame frame = mySession.getTOSFrame();
			frame.setCalledInputParamInfo(getInputParams(mySession));
			frame.copyInputParams();
			forward(mySession, submit.getNext());
			return;
		}
		generator.formBegin(this);
		generator.entryBegin(this,isInitialApp);
		//get all capture expressions attached to entry
		Collection caList=getCaptureExpressions(mySession);
		if(caList!=null) {
			Iterator iter = caList.iterator();
			while(iter.hasNext()) {
				CaptureExpression ca=(CaptureExpression)iter.next();
				ca.generate(generator);
			}
		}
		generator.entryEnd(this,isInitialApp);
		
		//pretend the submit has been completed by putting it here
		submit.setPost(true);
		//put the submit object into session while rendering
		mySession.setProperty("dd.form.completedsubmit",submit); //$NON-NLS-1$
		
		if(submit!=null) {
			//get all capture expressions attached to entry
			if(caList!=null) {
				Iterator iter = caList.iterator();
				while(iter.hasNext()) {
					CaptureExpression ca=(CaptureExpression)iter.next();
					submit.addToSubmitList(ca.getSubmitName());
				}
			}
			
			//in speech context submit the session variables for the start app,
			//otherwise the input params
			if(mySession.getMessageType() == SCESession.MessageType.speech) {
				// For the initial app, every session variable field is submitted. For a called
				// app, the input params are submitted after updateInputParams has adjusted them.
				if(isInitialApp) {
					for( SessionVarField ddvar : Submit.sessionVarFields )
						submit.addToSubmitList(ddvar.getDDVar());
				}
				else {
					Collection inputParams = getInputParams(mySession);
					inputParams = updateInputParams( inputParams, mySession );
					
					if(inputParams != null) {
						Iterator iter = inputParams.iterator();
						while(iter.hasNext()) {
							String param  = (String)iter.next();
							submit.addToSubmitList(param);
						}	
					}
				}
			}
		}
		//render the submit block
		if(submit!=null) {
			generator.blockBegin();
			submit.generate(generator);
			generator.blockEnd();
		}
		generator.formEnd(this);
		
		//empty this particular submit object from session
		mySession.removeProperty("dd.form.completedsubmit"); //$NON-NLS-1$
	}
	
	/**
	 * Uses the same licence check and initial-app test as handleRequest. Here the language is set
	 * only when unset, and only for the initial app. The initial app also copies ucid into
	 * sessionlabel.
	 */
	void prepareRendering(SCESession mySession) {
		//flag which indicates whether we are in the start of the app,
		//the initial call, or jumped to/by any other app.
		boolean isInitialApp = true;
		
		IVariableField field = 
			mySession.getVariableField("___sagecall");  //$NON-NLS-1$
		// every call, a module call (sagecall) too, needs the runtime licence; a refused call ends
		if (!License.getInstance(mySession).isRuntimeEnabled()) {
			mySession.removeSession();
			mySession.throwRTException("Invalid runtime license"); //$NON-NLS-1$
		}
		if(field == null) {
			isInitialApp = true;
			if(mySession.isDDTraceEnabled()) {
				mySession.getTraceOutput().writeln(2,"runtime_platform : " + mySession.getPlatformSettings().getPlatform()); //$NON-NLS-1$
			}
			
			if (mySession.getCurrentLanguage() == null)
			{
				mySession.setDefaultLanguage();
			}
				
			IVariableField ucid = mySession.getVariableField("session","ucid");
			IVariableField sessionLabel = 
				mySession.getVariableField("session", "sessionlabel");  //$NON-NLS-1$//$NON-NLS-2$
			sessionLabel.setValue( ucid.getStringValue() );
		}
		else {
			isInitialApp = false;
		}
		
		//the active plugin connector life cycle classes are stored in a session variable
		//and notified that the application started
		Collection<String> lifeCycleClassNames = getPluggableLifeCycle();
		IVariable variable = SimpleVariable.createSimpleVariable("___sagertlifecycle", "", null, mySession, false, false); //$NON-NLS-1$ //$NON-NLS-2$
		mySession.putVariable(variable);
		IVariableField f = variable.getSimpleVariable();
		f.setValue(lifeCycleClassNames);
		for(String className : lifeCycleClassNames) {
			IPluggableConnectorLifeCycle pdcLifeCycle = null;
			try {
				pdcLifeCycle = (IPluggableConnectorLifeCycle)Class.forName(className).newInstance();
				pdcLifeCycle.applicationStarted(mySession, isInitialApp);
			}
			catch (Exception e) {
				String message = "Error invoking PluggableConnectorInitialize class [" + className + "] for application started "; //$NON-NLS-1$
				ReportInfo.alarm("Error",message, e, mySession);
				mySession.throwRTException(message, e);
			}
		}

		// A called app takes its input params from the current frame before the superclass
		// prepares rendering.
		if(!isInitialApp) {
			CallFrame frame = mySession.getTOSFrame();
			frame.setCalledInputParamInfo(getInputParams(mySession));
			frame.copyInputParams();
		}
		
		super.prepareRendering(mySession);
	}	
}
