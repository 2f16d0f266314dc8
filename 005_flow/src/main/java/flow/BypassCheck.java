/*
 * Routes a call at entry by checking conditions in a fixed order: traffic profile A, then traffic
 * profile B, then whether a context ID is already known. The first condition that holds traces a
 * message and returns a Next to its target. When none hold, executeDataActions returns false and
 * getNext's CollectCustomerID is the default branch.
 */
package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

public class BypassCheck extends Data
{
  /**
   * Gets the default branch (next) for an element.
   * @param mySession The SCE Session.
   * @return The next for the element.
   */

  public Next getNext(SCESession mySession)
  {
    // This default is also the target of the profile B case, which differs only in its trace and
    // branch label.
    Next next = new Next("CollectCustomerID", "Default");
    next.setDebugId(756);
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

      // -------------------------------------------------------------------------------ID=756
      condition = new Condition("condition1", "TrafficBypass:TrafficProfileAEnabled", 7, "true", false );
      condition.setDebugId(757);
      if(condition.evaluate(mySession))
      {
          actions = new ArrayList(2);
          actions.add(new TraceInfo(1,"TRAFFIC BYPASS - PROFILE A","").setDebugId(777));
          actions.add(new Next("TrafficBypassA", "Traffic Bypass A").setDebugId(759));
          if(evaluateActions(actions, mySession)) {
              return true;
          }
          actions = null;
      }
      // -------------------------------------------------------------------------------ID=1021
      else if((condition = (Condition) new Condition("condition2", "TrafficBypass:TrafficProfileBEnabled", 7, "true", false).setDebugId(1021)).evaluate(mySession))
      {
          actions = new ArrayList(2);
          actions.add(new TraceInfo(1,"TRAFFIC BYPASS - PROFILE B","").setDebugId(1022));
          actions.add(new Next("CollectCustomerID", "Traffic Bypass B").setDebugId(1023));
          if(evaluateActions(actions, mySession)) {
              return true;
          }
          actions = null;
      }
      // -------------------------------------------------------------------------------ID=997
      else if((condition = (Condition) new Condition("condition3", "Context:ContextId", 21).setDebugId(997)).evaluate(mySession))
      {
          actions = new ArrayList(2);
          actions.add(new TraceInfo(2,"Customer already known, context available","").setDebugId(998));
          actions.add(new Next("SelectSpecifiedResource", "KnownCustomer").setDebugId(999));
          if(evaluateActions(actions, mySession)) {
              return true;
          }
          actions = null;
      }
     
      return false;
    }
}
