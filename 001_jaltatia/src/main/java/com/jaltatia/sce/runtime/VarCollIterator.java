package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IDebugging;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * Loop helper with state per instance. The collection size is captured on the first hasNext call
 * and then counted down. next() uses the variable looked up by the latest hasNext, so hasNext must
 * come first.
 */
public class VarCollIterator extends Debugging {

  private IVariable variable;

  private Integer size;

  /**
   * Determines if there are any items left in the collection. When no items
   * are left, the collection is reset.
   * 
   * @param runtimeSession
   * @param varName
   * @return TRUE if there are items left in the collection
   */
  public boolean hasNext(IRuntimeSession runtimeSession, String varName) {
    // check for debug break points
    SCESession ses = (SCESession) runtimeSession;

    // These stay empty if the request path cannot be parsed, and the breakpoint check still runs
    // with them. A root context path "" makes substring(1) throw, which lands here.
    String projectName = "";
    String servletName = "";
    try {
      HttpServletRequest request = ses.getRequest();
      // context path is /projectName so remove leading /
      projectName = request.getContextPath().substring(1);
      servletName = request.getServletPath();
      // Keeps the last path segment: "/x/y" gives "y". With no '/', the index is -1 and the whole
      // path is kept.
      int index = servletName.lastIndexOf('/');
      servletName = servletName.substring(index + 1);
    } catch (Exception e) {
      if (ses.isDDTraceEnabled()) {
        ses.getTraceOutput().writeln(3,
            "Unexpected context path [" + ses.getRequest().getContextPath() + "]");
      }
    }

    if (ses.isRunInDebug() && this instanceof IDebugging) {
      DebugInfo info = (DebugInfo) ses.getProperty("com.jaltatia.sce.runtime.debuginfo");
      if (info != null) {
        info.checkBreakPoint(projectName, servletName, this.getDebugId(), "Loop");
      }
    }

    variable = runtimeSession.getVariable(varName);
    // The size is fixed on the first call, so items added later are not visited. For example,
    // three items give true, true, true, then false.
    if (size == null) {
      ICollection coll = variable.getCollection();
      if (coll == null) {
        LoggerUtil.writeTrace(runtimeSession, 1,
            "Loop Collection: there is no collection in variable " + varName);
        // size stays null here, so the next call checks for a collection again.
        return false;
      }
      size = new Integer(coll.size());
    }

    // size is never set back to null. Every later hasNext on this instance returns false and
    // resets the collection again.
    if (size.intValue() > 0) {
      size--;
      return true; // size is greater zero, so there are items left
    } else {
      // the collection is reset at the end of the loop, so that a later
      // iteration over the same collection starts at its beginning
      variable.getCollection().reset();
      // After the reset, the collection advances once if it has an item, matching the advance that
      // next() makes.
      if (variable.getCollection().hasMore()) {
        variable.getCollection().next();
      }
      return false; // size is zero, so there are no more items
    }
  }

  /**
   * Advances the collection of the current variable to its next item.
   */
  public void next() {
    if (variable.getCollection().hasMore()) {
      // get the next object from the collection - will update its scope
      variable.getCollection().next();
    }

  }

}
