package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.html.genmodel.WebForm;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.ReportEventAdapter;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.CallCopyHandler;
import com.jaltatia.sce.runtimecommon.CallFrame;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * Describes the Return section of the DD. It either ends the application or returns
 * from a local call to the calling DD, passing back the output parameters.
 */
@SuppressWarnings("serial")
public abstract class Return extends Form {

    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.AppDocument#getEvents(com.jaltatia.sce.runtimecommon.SCESession)
     */
    /**
     * A Return step has no events.
     */
	public final Collection getEvents(SCESession mySession) {
		return null;
	}
	
    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.AppDocument#getFields(com.jaltatia.sce.runtimecommon.SCESession)
     */
    /**
     * A Return step has no fields.
     */
	public final Collection getFields(SCESession mySession) {
		return null;
	}
	
    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.AppDocument#updateFields(java.util.Collection, com.jaltatia.sce.runtimecommon.SCESession)
     */
    /**
     * A Return step has no fields to update.
     */
	public final void updateFields(Collection fields, SCESession mySession) {
	    return;
	}
	
    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.AppDocument#getTransfer(com.jaltatia.sce.runtimecommon.SCESession)
     */
    /**
     * A Return step has no transfer.
     */
	public final Transfer getTransfer(SCESession mySession) {
		return null;
	}
	
    /* (non-Javadoc)
     * @see com.jaltatia.sce.runtime.AppDocument#getRecord(com.jaltatia.sce.runtimecommon.SCESession)
     */
    /**
     * A Return step has no record.
     */
	public final Record getRecord(SCESession mySession) { 
		return null;
	}
		
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.AppDocument#getPlatformObjects(com.jaltatia.sce.runtimecommon.SCESession)
	 */
    /**
     * A Return step has no platform objects.
     */
	public final Collection getPlatformObjects(SCESession mySession){
		return null;
	}
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.AppDocument#getSubmit(com.jaltatia.sce.runtimecommon.SCESession)
	 */
    /**
     * A Return step has no submit.
     */
	public final Submit getSubmit(SCESession mySession) {
			return null;
	}
    /**
	 * Used by the generator to determine the output parameters that should be passed back to the calling DD
	 * 
	 * @param mySession a reference to the current SCESession instance
	 * @return collection of <code>Parameter</code> objects
	 */
	public Collection getOutputParams(SCESession mySession) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.AppDocument#handleRequest(com.jaltatia.sce.runtime.IOutputGenerator, com.jaltatia.sce.runtimecommon.SCESession)
	 */
	final void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException {

        // Only a call that is not local generates the exit page here; a local call instead hands
        // its outputs back to the caller through performLocalCallEnd and redirect.
        if (!mySession.getTOSFrame().isLocalCall()) {

            ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
            // This path iterates the result, so it must be a collection here, not the null the
            // base method returns; an empty one reports no output parameters.
            Collection outParams = getOutputParams(mySession);

            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter)iter.next();
                // Mode 3 names a variable, so its value is read with LOG privacy before it is
                // reported; mode 2 is a literal. Any other mode, including 1, raises a runtime
                // exception on this path.
                if(param.getMode()== 3)
                {
                String value = generator.getVariableWithPrivacy(param.getValue(),IOutputGenerator.PrivacyKind.LOG);
                ReportEventAdapter.reportBreadcrumb(mySession,"Module Exit", "Output Parameter", param.getName(), value);
                }
                else if(param.getMode()==2)
                {
                    // assigned literals are reported as they are
                    ReportEventAdapter.reportBreadcrumb(mySession,"Module Exit", "Output Parameter", param.getName(), param.getValue());
                }
                else
                {
                        mySession.throwRTException( "Invalid mode [" + param.getMode() + "] for output parameter");
                }                    
            }
            // The property turns off only this second pass, which writes straight to the report
            // output; the pass above through ReportEventAdapter always runs.
            boolean	omitBredcrumbParams = mySession.getRuntimePropertyEnabled("omitmoduleparaminbreadcrumb");
            if(!omitBredcrumbParams) {          
	            if(mySession.getReportOutput().isBreadCrumbEnabled())
	            {
	                IReportInfo writer = mySession.getReportOutput();   
	                Iterator breadcrumbIter = outParams.iterator();
	                while(breadcrumbIter.hasNext())
	                {
	                    Parameter param = (Parameter)breadcrumbIter.next();
	                    if(param.getMode()== 3)
	                    {
	                    String value = generator.getVariableWithPrivacy(param.getValue(),IOutputGenerator.PrivacyKind.LOG);
	                    writer.reportBreadcrumb("Module Exit", "Output Parameter", param.getName(), value);
	                    }
	                    else if(param.getMode()==2)
	                    {                    
	                    writer.reportBreadcrumb("Module Exit", "Output Parameter", param.getName(), param.getValue());
	                    }
	                    else
	                    {
	                        mySession.throwRTException( "Invalid mode [" + param.getMode() + "] for output parameter");
	                    }                
	                }
	            }
            }
            
            // Prompts are loaded and updated before the form is opened, so generation below only
            // emits them. An element is either a plain name, with an empty language, or a
            // PromptRefInfo.
            Collection list = getPrompts(mySession);
            //Time to instansiate the list of prompt objects so they can be generated.
            //The list may be null.
            if (list != null) {
                Iterator promptIter = list.iterator();
                while (promptIter.hasNext()) {
                    Object promptInfo = promptIter.next();
                    String promptName = "";
                    String language = "";
                    if(promptInfo instanceof String)
                        promptName = (String)promptInfo;
                    else {
                        promptName = ((PromptRefInfo)promptInfo).getName();
                        language = ((PromptRefInfo)promptInfo).getLanguage();
                    }
                    
                    IRuntimePrompt prompt = PromptFinder.load(promptName, language, generator.getMySession());
                    prompts.add(prompt);
                    long start = System.currentTimeMillis();
                    prompt.updatePrompt(generator.getMySession());
                    long stop = System.currentTimeMillis();
                    Performance.update("_jaltatia-update-prompt|Update Prompt", stop - start, mySession.getServlet().getServletName());
                }
            }
            
            // Generate the exit form and the called output parameters
            generator.formBegin(this);
            generator.blockBegin();
            
            // Each loaded prompt must also be a Prompt, or this cast throws ClassCastException.
            for(int i=0; i< prompts.size(); i++){
                Prompt prompt = (Prompt)prompts.get(i);           
                prompt.generate(generator);
            }
           
            // The begin and end calls must stay nested in this order: form, block, prompts,
            // complete, then block end and form end.
            generator.completeBegin(this, mySession.isRootApplicaiton(), outParams);
            generator.completeEnd(this, mySession.isRootApplicaiton());
            generator.blockEnd();
            generator.formEnd(this);
            // Lifecycle, tracking and exit breadcrumbs run only after the exit page has been
            // generated.
            processAppEnd(mySession);
            
        } else {
        	
        	// This is a return from a local call, 
        	
            String location = performLocalCallEnd(mySession);

            // let subclass specialized redirect occur
            
    		redirect(mySession, location);
    		
    		return;
        }
	}

	/**
	 * Perform the application end processing: notify the lifecycle classes, process the
	 * tracking actions and report the application exit breadcrumb.
	 * 
	 * @param mySession the current SCESession instance
	 */
	private void processAppEnd (SCESession mySession) 
	{
        // A null object value means no lifecycle classes are registered, and the loop is skipped.
        IVariableField field = mySession.getVariableField("___sagertlifecycle");
        Collection<String> lifeCycleClassNames = (Collection<String>)field.getObjectValue();
        
        if (lifeCycleClassNames != null)  {
			for (String className:lifeCycleClassNames) {
	        	try {
	                IPluggableConnectorLifeCycle pdcLifeCycle;
	        		// A fresh instance is made through the no-arg constructor on every return.
	        		// Only adapter subclasses get applicationReturn. Any failure raises an alarm
	        		// and throws, so the remaining classes are not notified.
	        		pdcLifeCycle = (IPluggableConnectorLifeCycle)Class.forName (className).newInstance();
	                if (pdcLifeCycle instanceof PluggableConnectorLifeCycleAdapter) {
	                    PluggableConnectorLifeCycleAdapter adapter = (PluggableConnectorLifeCycleAdapter)pdcLifeCycle;
	                    adapter.applicationReturn(mySession);                
	                }	                
	            } catch (Exception e) {
	            	String message = "Error loading PluggableConnectorInitialize class [" + className + "] for applicationReturn ";
	                ReportInfo.alarm("Error", message, e, mySession);
	                mySession.throwRTException (message ,e);                            
	            }
	        }    
        }    
        
		// notify the PluggableConnectorLifeCycle classes of the sentApplicationExit event.
        if (mySession.isRootApplicaiton()) {
        	    // Only the root application signals sentApplicationExit, and it does so to every
        	    // registered class, adapter or not, each on a new instance.
        	    IVariableField lifeCycleField = mySession.getVariableField("___sagertlifecycle");
                Collection<String> lifeCycleNames = (Collection<String>)lifeCycleField.getObjectValue();
                if (lifeCycleNames != null)                	
                {
                    for (String className:lifeCycleNames) {
                            try {
                                    IPluggableConnectorLifeCycle pdcLifeCycle;
                                    pdcLifeCycle = (IPluggableConnectorLifeCycle)Class.forName (className).newInstance();                                                                        
                                    pdcLifeCycle.sentApplicationExit(mySession);
                            } catch (Exception e) {
                                    String message = "Error loading PluggableConnectorInitialize class [" + className + "] for sentApplicationExit ";
                                    ReportInfo.alarm("Error", message, e, mySession);
                                    mySession.throwRTException (message ,e);                            
                            }
                    }    
                }    
        }

    	// process trackable items
    	Collection trackingActions = getTrackingActions(mySession);
    	// Each tracking action must be a Trackable; anything else stops processing with a runtime
    	// exception.
    	if (trackingActions != null) {
    		Iterator iter = trackingActions.iterator();
    		while (iter.hasNext()) {
    			Object item = iter.next();
    			if (item instanceof Trackable) {
    				Trackable trackable = (Trackable)item;
    				trackable.trackItems(mySession);
    			} else {
    				mySession.throwRTException ("Invalid Tracking item in Form " + getClass().getName());
    			}
    		}
    	}
    	
    	trackingActions = null;
    	
        // add the app exit bread crumb
        if (mySession.isRootApplicaiton()) {
            // The exit is reported twice: once through ReportEventAdapter, and once on the report
            // output when breadcrumbs are enabled there.
            ReportEventAdapter.reportBreadcrumb(mySession,"Application Exit", "Application Exiting", "", "");
            if(mySession.getReportOutput().isBreadCrumbEnabled())
            {
                IReportInfo writer = mySession.getReportOutput();
                writer.reportBreadcrumb("Application Exit", "Application Exiting", "", "");
            }
        }
	}

    /**
     * Common return handling for both JSP and DCM. Handle a return for a local call. First copy call parameters be configuring a call copy
     * handler which can do the copy work when called on the return side.
     *
     * Then the lifecycle classes associated with this application are notified of the return.
     *  
     * @param mySession the current SCESession instance
     * @return the document id that representing the next document to go to
     */
    private String performLocalCallEnd (SCESession mySession) {
        // This is still the called application's frame, since the pop, if any, happens further
        // down.
        CallFrame frame = mySession.getTOSFrame();
        Collection outParams = getOutputParams(mySession);
		// Copying is deferred: the handler runs later on the return side, with the discarded
		// called frame as oldFrame and the caller's frame as newFrame.
		frame.setCalledOutputParamInfo (outParams);             
		final SCESession finalSession = mySession;
		frame.setReturnCopyHandler (new CallCopyHandler() {
			public void copyParams(Object callingParamInfo, Object calledParamInfo, CallFrame oldFrame, CallFrame newFrame) {
				Collection callingParams = (Collection) callingParamInfo;
                Collection calledParams = (Collection) calledParamInfo;
                Iterator calling = callingParams.iterator();
                Iterator called = calledParams.iterator();
                // Parameters pair up by position and stop at the shorter list. With 3 calling and
                // 2 called entries, the third calling variable is left as it was.
                while (calling.hasNext() && called.hasNext()) {
                    String callingParam = (String)calling.next();
                    Parameter calledParam = (Parameter)called.next();   
                    VariableName destVarName = new VariableName(callingParam);
                    // for input/output ref parameters, we should be operating on the new frame (current tos frame now)
                    IVariable destVar = (IVariable)newFrame.getVariables().get(destVarName.getVarName().toLowerCase());
                    if (calledParam.mode == 3) {
                        // this should be operating on the old return frame (old tos frame which is now discarded)
                        IVariable sourceVar = null;
                        VariableName sourceVarName = new VariableName(calledParam.getValue());
                        // "date" and "time" are read from the session rather than from the called
                        // frame's variables.
                        if(sourceVarName.getVarName().equalsIgnoreCase("date") || sourceVarName.getVarName().equalsIgnoreCase("time"))
                        {
                            sourceVar = finalSession.getVariable(sourceVarName.getVarName());
                        }
                        else {
                            sourceVar = (IVariable)oldFrame.getVariables().get(sourceVarName.getVarName().toLowerCase());
                        }
                        copyRefToRef (sourceVar, sourceVarName, destVar, destVarName);
                    } else if ((calledParam.mode == 2) || (calledParam.mode == 1)) {
                        // Modes 1 and 2 copy the value as a constant. Any other mode leaves the
                        // destination untouched, with no error.
                        copyConstantToVariable (calledParam.getValue(), destVar, destVarName);
                    }
                }
			}				
		});

        // notify the PluggableConnectorLifeCycle classes of the applicationReturn event.
        IVariableField field = mySession.getVariableField("___sagertlifecycle");
        Collection<String> lifeCycleClassNames = (Collection<String>)field.getObjectValue();

        if (lifeCycleClassNames != null)  {
            for (String className:lifeCycleClassNames) {
                try {
                    IPluggableConnectorLifeCycle pdcLifeCycle;
                    pdcLifeCycle = (IPluggableConnectorLifeCycle)Class.forName (className).newInstance();                                              
                    if (pdcLifeCycle instanceof PluggableConnectorLifeCycleAdapter) {
                            PluggableConnectorLifeCycleAdapter adapter = (PluggableConnectorLifeCycleAdapter)pdcLifeCycle;
                            adapter.applicationReturn (mySession);                
                    }                    
                } catch (Exception e) {
                    String message = "Error loading PluggableConnectorInitialize class [" + className + "] for applicationReturn ";
                    ReportInfo.alarm("Error", message, e, mySession);
                    mySession.throwRTException (message ,e);                            
                }
            }    
        }    
        //End PDC LifeCycle Code block
        
        String location = frame.getNextNodeOnReturn();
    	// do early pop of our frame to save stack for potential recursion
    	if (location.startsWith(frame.getWebAppName()))
     	{
            if (mySession.isDDTraceEnabled()) {
                mySession.getTraceOutput().writeln(1, "recursion detected, poping frame early");
            }
            // A next node that starts with this web app's name returns into the same app. Popping
            // now, before the redirect, keeps repeated recursive calls from growing the stack.
            mySession.popFrame();
     	}

		// to know whether we have processed the return for local call
		mySession.setProperty("___sagerretrunfromlocal","___sagerretrunfromlocal");
        // The property set above marks that the local return has been processed.
        return location;
	}


	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.AppDocument#canExit(com.jaltatia.sce.runtimecommon.SCESession)
	 */
	protected boolean canExit (SCESession mySession) {
		
		// allow return steps for a web nature document in the root application
    	if (isWebNature(mySession) && mySession.isRootApplicaiton())
    	{
    		// A web-nature document in the root application may always exit here; everything else
    		// defers to Form.
    		return true; 
    	}
		return super.canExit (mySession);

	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.Form#hasWebPage(com.jaltatia.sce.runtimecommon.SCESession)
	 */
	protected boolean hasWebPage (SCESession mySession) {
		
		// A local call never renders its own page; only the root application may have one.
		if (!mySession.isRootApplicaiton()) {
			return false;
		}
		return super.hasWebPage(mySession);
	}

	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.Form#prepareRendering(com.jaltatia.sce.runtimecommon.SCESession)
	 */
	void prepareRendering(SCESession mySession) {
		
		// In the root application, the exit processing runs before the page renders. A local call
		// gets its return location as the page's "submit" attribute instead.
		if (mySession.isRootApplicaiton()) {
			
	        // perform the app exit processing
	        processAppEnd(mySession);

	        // make the session and web form available to the page
			mySession.getRequest().setAttribute ( "session", mySession );
			// The web form is updated before it is published, so the page sees the current values.
			WebForm webForm = getWebForm (mySession);
			updateWebForm (mySession, webForm);
			mySession.getRequest().setAttribute ( "webform", webForm );
						
		} else {
			
			// this is a local call, we can do the processing inline here
			
            String location = performLocalCallEnd(mySession);

            // the page submits to the return location

            mySession.getRequest().setAttribute ( "submit", location );
		}
		
	}

}
