package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Routes after the metrics request. A missing response goes to GetCustomer, a staffed count of "0"
 * to AnnounceUnstaffed, and anything else takes the default to GetCustomer.
 */
public class CheckStaffedCount extends Data
{
  /**
   * Gets the default branch (next) for an element.
   * @param mySession The SCE Session.
   * @return The next for the element.
   */

  public Next getNext(SCESession mySession)
  {
    // The default covers every staffed count other than "0".
    Next next = new Next("GetCustomer", "Service Staffed");
    next.setDebugId(268);
    return next;
  }
  
  public Collection<Data.VariableInfo> getLocalVariables() 
  {
      Collection<Data.VariableInfo> variables = new ArrayList<Data.VariableInfo>();
      return variables;
  }
  
  /**
   * Executes the data actions for an element.
   * @param mySession The SCE Session.
   * @return True when one of the data actions in the element return true, otherwise false.
   * @exception Throws an exception.
   */
  
  public boolean executeDataActions(SCESession mySession) throws Exception
  {
      Collection actions = null;
      Condition condition = null;
      actions = new ArrayList(1);
      if(evaluateActions(actions, mySession)) {
          return true;
      }
      actions = null;
      
      // -------------------------------------------------------------------------------ID=643
      if((condition = (Condition) new Condition("condition1",  "ServiceMetricsResponse", 22).setDebugId(643)).evaluate(mySession))
      {
          actions = new ArrayList(3);
          actions.add(new TraceInfo(4,"Service Metrics Response is unknown (null)","").setDebugId(644));
          // The last argument names ddLastException:message as the extra data reported.
          actions.add(new ReportInfo("In Progress","Info","Oceana SSA","Service metrics response is invalid","ddLastException:message").setDebugId(645));
          actions.add(new Next("GetCustomer", "Metrics Unavailable").setDebugId(654));
          if(evaluateActions(actions, mySession)) {
              return true;
          }
          actions = null;
      }
      
      // -------------------------------------------------------------------------------ID=649
      else if((condition = (Condition) new Condition("condition2",  "MetricsResponseService1:ResourceStaffedCount", 1, "0", false).setDebugId(650)).evaluate(mySession))
      {
          actions = new ArrayList(2);
          actions.add(new ReportInfo("In Progress","Info","Oceana SSA","No Staffed Resources","MetricsResponseService1:ResourceStaffedCount").setDebugId(651));
          actions.add(new Next("AnnounceUnstaffed", "Service Unstaffed").setDebugId(652));
          if(evaluateActions(actions, mySession)) {
              return true;
          }
          actions = null;
      }     
  	
      return false;
    }
}
