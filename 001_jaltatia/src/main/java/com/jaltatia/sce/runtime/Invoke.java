/*
 * Renders a module invocation inside the form loop instead of collecting input. The Form hooks for
 * prompts, fields, transfer, record, links and properties are fixed to null, and the submit
 * targets getNext. handleRequest reports input parameters as breadcrumbs, emits the invocation,
 * and stores the submit in the session while completed events are generated. It then adds output
 * parameters to the submit, emits it, and finally pushes a frame named after the entry point's
 * application. Subclasses supply parameters, the next target and the entry point by overriding the
 * defaults.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.ReportEventAdapter;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * The SCE Invoke object. This subclasses the Form in order to execute within a
 * form submission loop.
 */
public class Invoke extends Form implements IInvoker {

    // Form method overrides
    @Override
    public final Collection getPrompts(SCESession mySession) {
        // Final, so subclasses cannot give an invocation prompts; the same holds for the other
        // final null-returning overrides below.
        return null;
    }

    @Override
    public final Collection getFields(SCESession mySession) {
        return null;
    }

    @Override
    public final void updateFields(Collection fields, SCESession mySession) {
    }

    @Override
    public final Transfer getTransfer(SCESession mySession)
    {
        return null;
    }

    @Override
    public final Record getRecord(SCESession mySession) {
        return null;
    }

    @Override
    public final Submit getSubmit(SCESession mySession) {
        // A new Submit on each call, aimed at getNext, which is null unless overridden.
        return new Submit(this.getNext());
    }

    @Override
    public final Collection getLinks(SCESession mySession) {
        return null;
    }

    @Override
    public final Collection getProperties(SCESession mySession) {
        return null;
    }

    // Invoke overrides of optional Form methods
    public Collection getInputParams(SCESession mySession) {
        // handleRequest iterates this result without a null check, so a subclass must return a
        // collection.
        return null;
    }

    public Collection getOutputParams(SCESession mySession) {
        // Null here skips adding output parameters to the submit and does not force it to POST.
        return null;
    }

    public String getNext() {
        return null;
    }

    public String getOSDMModuleID() {
        // The values OSDM_Record or NDM_Record make handleRequest post the submit as
        // multipart/form-data.
        return null;
    }

    // Module override Methods.
    public String getWebAppEntryPoint(SCESession mySession) {
        // handleRequest passes this to entryPointToAppName, which calls startsWith on it, so the
        // default null must be overridden.
        return null;
    }

    public String getSubmitMethod() {
        return "get";
    }

    public boolean passParamsAsNameList() {
        return false;
    }

    /** Does the response output method indicate multipart/form-data should be
     *  used for encoding output parameters?  Returns false unless overridden.
     */
    public boolean outputMultipart() {
        return false;
    }

    @Override
    public String updateWebAppEntryPoint(SCESession mySession, String appName,
            String moduleName, String oldEntryPoint) {
        // Null means no redirect, so checkEntryPoint falls back to the session's module map.
        return null;
    }

    public final String checkEntryPoint(String entry, SCESession mySession) {
        return InvokeCommon.checkEntryPoint(entry, mySession, this);
    }

    // Internal methods
    public void updateInputParams(Collection inputParams, SCESession mySession) {
    }

    // Controlling form methods.
    @Override
    final void handleRequest(IOutputGenerator generator, SCESession mySession)
            throws ServletException, IOException {
        // Render the document
        generator.formBegin(this);
        Collection inParams = getInputParams(mySession);
        updateInputParams(inParams, mySession);
        Collection outParams = getOutputParams(mySession);
       
        Iterator iter = inParams.iterator();
        while (iter.hasNext()) {
            Parameter param = (Parameter) iter.next();
            String value;

            // Mode 3 values are read through the generator with LOG privacy; modes 1 and 2 use the
            // stored value, and any other mode reports an empty string.
            if (param.mode == 1) {
                value = param.getValue();
            } else if (param.mode == 3) {
                value = generator.getVariableWithPrivacy(
                        param.getValue(), IOutputGenerator.PrivacyKind.LOG);
            } else if (param.mode == 2) {
                value = param.getValue();
            } else {
                value = "";
            }
            ReportEventAdapter.reportBreadcrumb(mySession, "Module Entry", "Input Parameter",
                    param.getName(), value);
        }

        boolean omitBredcrumbParams = mySession
                .getRuntimePropertyEnabled("omitmoduleparaminbreadcrumb");

        // This pass writes straight to the session's report output, and only when the runtime
        // property omitmoduleparaminbreadcrumb is off and breadcrumbs are enabled.
        if (!omitBredcrumbParams && mySession.getReportOutput().isBreadCrumbEnabled())
        {
            IReportInfo writer = mySession.getReportOutput();
            
            iter = inParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter) iter.next();
                String value;

                if (param.mode == 1) {
                    value = param.getValue();
                } else if (param.mode == 3) {
                    value = generator.getVariableWithPrivacy(
                            param.getValue(), IOutputGenerator.PrivacyKind.LOG);
                } else if (param.mode == 2) {
                    value = param.getValue();
                } else {
                    value = "";
                }
                writer.reportBreadcrumb("Module Entry", "Input Parameter",
                        param.getName(), value);
            }
        }
        generator.invocationBegin(this, inParams, outParams);
        generator.invocationEnd(this);

        Submit submit = getSubmit(mySession);
        // Kept in the session while events are generated, and removed after formEnd.
        mySession.setProperty("dd.form.completedsubmit", submit);

        @SuppressWarnings("unchecked")
        Collection<Event> events = (Collection<Event>)mySession.getProperty("dd.appdoc.completedevents");
        if (events != null) {
           for (Event event : events) {
             if (event instanceof OnDisconnect) {
                OnDisconnect disconnectEvent = (OnDisconnect) event;
                // Disconnect events get this submit before they generate.
                disconnectEvent.setSubmitObject(submit);
             }
             event.generate(generator);
          }
       }

        // set the ids for the out params in the submit list
        if (outParams != null) {
            iter = outParams.iterator();
            while (iter.hasNext()) {
                String outParamName = (String) iter.next();
                // A module named inv with output parameter x adds inv___x.
                submit.addToSubmitList(this.name + "___" + outParamName);
            }
            // POST is set even when outParams is empty.
            submit.setPost(true);
        }

        if (submit != null) {
           String osdmModuleId = this.getOSDMModuleID();
           if (osdmModuleId != null 
                 && (osdmModuleId.equals("OSDM_Record") 
                       || osdmModuleId.equals("NDM_Record")))
           {
              submit.setPost(true);
              submit.setEncodingType("multipart/form-data");
           }
           // Checked separately, so either condition alone switches the submit to a multipart
           // POST.
           if (outputMultipart()) {
              submit.setPost(true);
              submit.setEncodingType("multipart/form-data");
           }
           generator.blockBegin();
           submit.generate(generator);
           generator.blockEnd();
        }
        generator.formEnd(this);
        mySession.removeProperty("dd.form.completedsubmit");

        // Register the entry point's application on the session frame stack
        String entryPoint = getWebAppEntryPoint(mySession);

        mySession.pushFrame(InvokeCommon.entryPointToAppName(entryPoint));
    }
}
