package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements the data section for a node within the app flow.
 *
 */
public class TrafficCheck extends Data {

/**
 * Returns an activity representing where to go after the current node
  *
  */
 public Next getNext(SCESession mySession) {
     Next next = null;

     next = new Next("CollectCustomerID","Default");
     next.setDebugId(756);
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

     // The unconditional action list is empty, so only condition1 can redirect from this node.
     if (evaluateActions(actions, mySession)) {
         return true;
     }
     actions = null;

     
      // Evaluate the conditions for condition1
      condition = new Condition("condition1", "session:dnis", 7, "TrafficBypass:DialledNumber", true);
      condition.setDebugId(757);
      // Compares session:dnis with TrafficBypass:DialledNumber. Here the right side names a
      // variable field rather than a literal, and this is the only condition shown whose last
      // argument is true.
      if (condition.evaluate(mySession)) {
 
         // Evaluate the actions for condition1
         actions = new ArrayList(2);
         actions.add(new TraceInfo(1,"TRAFFIC BYPASS","").setDebugId(777));
         // On a match the node traces and jumps to TrafficBypassA. Otherwise getNext sends the
         // call to CollectCustomerID.
         actions.add(new Next("TrafficBypassA","Traffic Bypass").setDebugId(759));

         if (evaluateActions(actions, mySession)) {
             return true;
         }
         actions = null;

      }


     return false;
 }

}
