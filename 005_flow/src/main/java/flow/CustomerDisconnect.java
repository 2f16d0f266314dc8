package flow;

import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reached from the OnDisconnect declared in AppRoot. It traces and reports the hang-up with the
 * caller's ANI, then moves to End.
 */
public class CustomerDisconnect extends Data
{
  /**
   * Gets the default branch (next) for an element.
   * @param mySession The SCE Session.
   * @return The next for the element.
   */

  public Next getNext(SCESession mySession)
  {
    Next next = new Next("End", "Next");
    next.setDebugId(471);
    return next;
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
     
      actions = new ArrayList(2);
      // Trace comes before report, and both carry session:ani as extra data.
      actions.add(new TraceInfo(1,"Caught customer disconnect - exiting","session:ani").setDebugId(475));
      actions.add(new ReportInfo("End","Info","Oceana SSA","Caught customer disconnect - exiting","session:ani").setDebugId(474));
      if(evaluateActions(actions, mySession)) {
          return true;
      }
      actions = null;
    
      return false;
    }
}
