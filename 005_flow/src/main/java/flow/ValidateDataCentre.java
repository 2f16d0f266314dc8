/*
 * Checks whether the selected data center's CDN and default DN are SIP URIs and routes the call on
 * the result. requestBegin matches both fields against SIP_REGEX and sets the matching Validation
 * flag to true. executeDataActions then tests those flags in order, sending a bad default DN to
 * DefaultError and a bad CDN to DefaultErrorTransfer, each with its own prompt copied into
 * Prompts:ErrorMessage. When neither branch fires, getNext moves on to BypassCheck.
 */
package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements the data section for a node within the app flow.
 *
 */
public class ValidateDataCentre extends Data {

	/**
	 * String.matches needs the whole value to fit, so sip:1234@host and sips:1234@host pass, while
	 * tel:1234 or sip:1234 without an @ fail.
	 */
	private static final String SIP_REGEX ="sips?:(.+)@(.+)";
	
	
/**
 * Returns an activity representing where to go after the current node
  *
  */
 public Next getNext(SCESession mySession) {
     Next next = null;

     next = new Next("BypassCheck","Default");
     next.setDebugId(542);
     return next;

 }

/**
 * Returns the local variables of the node
  *
  */
 @SuppressWarnings("rawtypes")
	public Collection<VariableInfo> getLocalVariables() {
	   Collection<VariableInfo> values = new ArrayList<VariableInfo>();

	   return values;

 }

/**
  * Encapsulates the local actions for the node
  *
  */
 public boolean executeDataActions(SCESession mySession) throws Exception  {
     Collection actions = null;
     Condition condition = null;
     
     // Evaluate the actions for dataActions
     actions = new ArrayList(1);

     // The list is empty, so nothing runs here before the validation checks.
     if (evaluateActions(actions, mySession)) {
         return true;
     }
     actions = null;

      // Evaluate the conditions for condition1
      condition = new Condition("condition1", "Validation:ddnIsValid", 8, "true", false);
      condition.setDebugId(537);
      // Operator 8 compares ddnIsValid with true; this branch carries the trace and report for a
      // default DN that is not a valid SIP URI. It is tested before the CDN, so a bad default DN
      // takes precedence.
      if (condition.evaluate(mySession)) {
 
         // Evaluate the actions for condition1
         actions = new ArrayList(4);
         actions.add(new TraceInfo(4,"Default DN is not a valid SIP URI","").setDebugId(538));
         actions.add(new ReportInfo("End","Error","Oceana SSA","Default DN is not a valid SIP URI","").setDebugId(539));
         actions.add(new Assign("Prompts:ErrorMessage","Prompts:InvalidDN",false).setDebugId(566));
         actions.add(new Next("DefaultError","Invalid DN").setDebugId(541));

         if (evaluateActions(actions, mySession)) {
             return true;
         }
         actions = null;

      }
      
      // Evaluate the conditions for condition2
      condition = new Condition("condition2", "Validation:cdnIsValid", 8, "true", false);
      condition.setDebugId(530);
      // Reached only when the default DN branch did not return; a bad CDN reports In Progress
      // rather than End and goes to DefaultErrorTransfer.
      if (condition.evaluate(mySession)) {
 
         // Evaluate the actions for condition2
         actions = new ArrayList(4);
         actions.add(new TraceInfo(4,"CDN is not a valid SIP URI","").setDebugId(532));
         actions.add(new ReportInfo("In Progress","Error","Oceana SSA","CDN is not a valid SIP URI","").setDebugId(531));
         actions.add(new Assign("Prompts:ErrorMessage","Prompts:InvalidCDN",false).setDebugId(567));
         actions.add(new Next("DefaultErrorTransfer","Invalid CDN").setDebugId(540));

         if (evaluateActions(actions, mySession)) {
             return true;
         }
         actions = null;

      }


     return false;
 }

 public void requestBegin(SCESession mySession) {

 	// Use regex to validate URI
 	IVariable var = mySession.getVariable("SelectedDataCenter");
	if (var.isComplexVariable())
	{
		IComplexVariable vr = var.getComplexVariable();
		String cdn = vr.getField("CDN").getStringValue();
		// A match only ever sets the flag to true; on no match the flag keeps its earlier value,
		// which starts as false.
		if ( cdn.matches( SIP_REGEX ))
		{	
			Utils.logInfo("CDN is a valid SIP URI", mySession);
			Utils.setVariableField("Validation", "cdnIsValid", "true", mySession);
		}

		String defaultDN = vr.getField("DefaultDN").getStringValue();
		if ( defaultDN.matches( SIP_REGEX ))
		{	
			Utils.logInfo("Default DN is a valid SIP URI", mySession);
			Utils.setVariableField("Validation", "ddnIsValid", "true", mySession);
		}
	}
 }

}
