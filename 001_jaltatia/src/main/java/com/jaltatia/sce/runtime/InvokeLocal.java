package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.ReportEventAdapter;
import com.jaltatia.sce.runtimecommon.CallCopyHandler;
import com.jaltatia.sce.runtimecommon.CallFrame;
import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

/**
 * Class used by the application runtime.
 */
public class InvokeLocal extends AppServlet implements IInvoker
{
    //////////////////////////////////////////////////////////////
    //
    // OVERRIDABLE METHODS
    //
    /////////////////////////////////////////////////////////////

    /**
     * Returns all the input parameters for the invoke call.
     * @return a collection of all the input parameters that this invoke
     *         will pass
     */
    public Collection getInputParams(SCESession mySession)
    {
      return null;
    }

    /**
     * Returns all the output parameters for the invoke
     * @return a collection of all the ouput parameters that this invoke
     *         will return values into
     */
    public Collection getOutputParams(SCESession mySession)
    {
      return null;
    }

   /**
     * Gets the destination of the Invoke once it has
     * finished. After the Invoke call has returned,
     * the application will transition to a new
     * element or DAG.  This method returns the
     * identifier of the next destination after
     * this Invoke.
     * @return a String that represents the next
     *         destination after this Invoke
     */
    public String getNext()
    {
        return null;
    }

    /**
     * Used to retrieve the entry point of the module to be called.
     * @return a String that represents the entry point of the called module.
     */
    public String getWebAppEntryPoint(SCESession mySession)
    {
        return null;
    }

    /**
     * Updates the old webapp entry point. The default implementation
     * returns null.
     * @param oldEntryPoint contains the old web app entry point.
     * @return null in the default implementation.
     */
    @Override
    public String updateWebAppEntryPoint(SCESession mySession, String appName, String moduleName,
                                         String oldEntryPoint)
    {
      return null;
    }

    //////////////////////////////////////////////////////////////
    //
    // MISCELLANEOUS
    //
    /////////////////////////////////////////////////////////////
    public final String checkEntryPoint(String entry, SCESession mySession)
    {
    	return InvokeCommon.checkEntryPoint(entry, mySession, this);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //////
    //////  LOCAL ENTRY
    //////
    ///////////////////////////////////////////////////////////////////////////
    @Override
    final void handleRequest(SCESession mySession) throws ServletException, IOException
    {
      // Subclasses must return a non-null collection here, because inParams is iterated below
      // without a null check.
      Collection inParams = getInputParams(mySession);
      Collection outParams = getOutputParams(mySession);

      String entryPoint = this.getWebAppEntryPoint(mySession);
      if(mySession.isDDTraceEnabled())
          mySession.getTraceOutput().writeln(1,"Module Local Call to : [" + entryPoint + "]");

      // This first pass always reports each input parameter as a breadcrumb. Modes 1 and 2 report
      // getValue() as is. Mode 3 treats the value as a variable name and reports it through the
      // LOG privacy filter. Any other mode reports an empty string.
      Iterator iter = inParams.iterator();
      while(iter.hasNext())
      {
          Parameter param = (Parameter) iter.next();
          String value = "";
          if(param.mode == 1)
              value = param.getValue();
          else  if(param.mode == 2)
              value = param.getValue();
          else  if(param.mode == 3)
              value = com.jaltatia.sce.runtime.OutputGenerator.getVariableWithPrivacy(param.getValue(), IOutputGenerator.PrivacyKind.LOG, mySession);

          ReportEventAdapter.reportBreadcrumb(mySession, "Module Entry", "Input Parameter", 
              param.getName(), value);
      }

      // The second pass writes to the session report output, and only when the omit property is
      // off and breadcrumbs are enabled.
      boolean omitBredcrumbParams = mySession.getRuntimePropertyEnabled("omitmoduleparaminbreadcrumb");
      if(!omitBredcrumbParams && mySession.getReportOutput().isBreadCrumbEnabled())
      {
          // Write breadcrumb for module entry
          IReportInfo writer = mySession.getReportOutput();
          iter = inParams.iterator();
          while(iter.hasNext())
          {
              Parameter param = (Parameter) iter.next();
              String value = "";
              if(param.mode == 1)
                  value = param.getValue();
              else  if(param.mode == 2)
                  value = param.getValue();
              else  if(param.mode == 3)
                  value = com.jaltatia.sce.runtime.OutputGenerator.getVariableWithPrivacy(param.getValue(), IOutputGenerator.PrivacyKind.LOG, mySession);

              writer.reportBreadcrumb("Module Entry", "Input Parameter", param.getName(),value);
          }
      }

      // The calling frame must be read before pushFrame, because afterwards the top of stack is
      // the new frame. It is handed to the copy handler as the old frame.
      CallFrame callingFrame = mySession.getTOSFrame();
      mySession.pushFrame(InvokeCommon.entryPointToAppName(entryPoint));
      CallFrame frame = mySession.getTOSFrame();

      // initialize the calling env.
      frame.setCallingCopyHandler(new CallCopyHandler()
          {
            public void copyParams(Object callingParamInfo, Object calledParamInfo, CallFrame oldFrame, CallFrame newFrame)
            {
              // Both lists are sorted in place, so the caller's lists come back reordered.
              List<Parameter> callingParams = (List<Parameter>) callingParamInfo;
              List<String> calledParams = (List<String>) calledParamInfo;

              //
              // Both lists are sorted by name so that calling and called
              // parameters are paired up by position below.
              //
              Collections.sort(callingParams, new Comparator<Parameter>()
                               {
                                 @Override
                                 public int compare(Parameter elem1, Parameter elem2)
                                 {
                                   String str1 = elem1.getName();
                                   String str2 = elem2.getName();

                                   return str1.compareTo(str2);
                                 }
                               });

              Collections.sort(calledParams, new Comparator<String>()
                               {
                                 @Override
                                 public int compare(String elem1, String elem2)
                                 {
                                   return elem1.compareTo(elem2);
                                 }
                               });

              Iterator calling = callingParams.iterator();
              Iterator called = calledParams.iterator();

              // Pairing stops at the end of the shorter list, and any extra parameters are
              // ignored. Pairs form by sorted position, not by matching names. For example,
              // calling [b, a] with called [x, y] copies a into x and b into y.
              while (calling.hasNext() && called.hasNext())
              {
                Parameter callingParam = (Parameter)calling.next();
                String calledParam = (String)called.next();

                VariableName destVarName = new VariableName(calledParam);
                // Variables are looked up by lowercased name. This lookup runs for every pair,
                // including mode 2.
                IVariable destVar = (IVariable)newFrame.getVariables().
                    get(destVarName.getVarName().toLowerCase());


                // Mode 1 copies a constant. Mode 3 copies the named variable from the calling
                // frame. Mode 2 is output-only and copies nothing on entry.
                if (callingParam.mode == 1)
                {
                  copyConstantToVariable(callingParam.getValue(),
                                         destVar, destVarName);
                }
                else if (callingParam.mode == 3)
                {
                  VariableName sourceVarName = new VariableName(callingParam.getValue());
                  IVariable sourceVar = (IVariable)oldFrame.getVariables().get(sourceVarName.getVarName().toLowerCase());

                  copyRefToRef(sourceVar, sourceVarName, destVar, destVarName);
                }
                else if (callingParam.mode == 2)
                {
                  // nothing to do with the inputs.
                }
              }
            }
          }, callingFrame);

      frame.setCallingOutputParamInfo(outParams);
      frame.setCallingInputParamInfo(inParams);

      // should return to us: that's why we set the next node.
      String temp = null;
      // On MPS the query string is kept raw. Elsewhere it is URL-decoded as UTF-8. A missing query
      // becomes "".
      if( mySession.getPlatformSettings().getPlatform().equalsIgnoreCase("MPS"))
      {
        // The query string is used as is on MPS and decoded on other platforms.
        temp = mySession.getRequest().getQueryString();
        if (temp == null)
          temp = "";
      }
      else
      {
        temp = mySession.getRequest().getQueryString();
        if (temp != null)
        {
          temp = URLDecoder.decode(temp, "UTF-8");
        }
        else
        {
          temp = "";
        }
      }
          
      // The session id is appended only if it is not already present. For example, "" becomes
      // "___DDSESSIONID=<id>" and "a=1" becomes "a=1&___DDSESSIONID=<id>".
      if (temp.indexOf("___DDSESSIONID") == -1)
      {
        if (temp.length() > 0)
        {
          temp += "&";
        }
        temp += "___DDSESSIONID=" + mySession.getEncodedSessionId();
      }
      
      // When the called module returns, control goes to this app's next node with the same query
      // string.
      frame.setNextNodeOnReturn(mySession.getAppName() + "/" + this.getNext() + "?" + temp);
      
      // The called module's entry point receives the same query string, including the session id.
      String location = "/" + entryPoint + "?" + temp;
      // This variable is stored in the session before the redirect is issued.
      IVariable var = SimpleVariable.createSimpleVariable("___sagecall", mySession.getCurrentLanguage(), null, mySession, false, false);
      mySession.putVariable(var);
      redirect(mySession, location);
    }
}
