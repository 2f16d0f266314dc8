/*
 * Takes the context store result and settles the context id for the call. It writes that id into
 * UserToUser:Raw as a comma-separated UUI string, then branches to PrepareXfer, which encodes that
 * field. A blank Context:ContextId means the id in the output data is new, so it is saved and
 * flagged N; an existing id is flagged T instead.
 */
package flow;

import com.jaltatia.sce.runtime.BasicServlet;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

public class ProcessContext extends BasicServlet {

    /**
     * Constructor
     */
    public ProcessContext() {

    }

    /**
     * BasicServlet interface implementation
     *
     * @param mySession the session object
     */
    public void servletImplementation(SCESession mySession) {

        IVariable outvariable  = (com.jaltatia.sce.runtimecommon.IVariable)mySession.getVariable("output");
        Utils.logInfo("OUTPUT VALUE --------> " + outvariable.getComplexVariable().getField("data").getStringValue(), mySession);

        String uuiContext = "";
        String contextId = "";
        contextId = Utils.getVariableField("Context", "ContextId",  mySession);
        if(Utils.isStringBlank(contextId))
        {
            // With no prior id and output data "abc123", the stored id becomes "abc123" and the
            // UUI string "abc123,VO,N". An already stored "abc123" would give "abc123,VO,T".
            contextId = (String)(outvariable.getComplexVariable().getField("data").getStringValue());
            Utils.logInfo("Auto-generated contextId returned by CS ==> " + contextId, mySession);
            Utils.setVariableField("Context", "ContextId", contextId, mySession);
            uuiContext = String.format("%s,%s,%s", contextId, "VO", "N");
        }
        else
        {
            uuiContext = String.format("%s,%s,%s", contextId, "VO", "T");
        }
        
        Utils.logInfo("Data for injection into UUI ==> " + uuiContext, mySession);
        mySession.getVariable("UserToUser").getComplexVariable().getField("Raw").setValue(uuiContext);
        
    }

    public Collection getBranches(SCESession mySession) {
        Collection resultBranches = null;
        Goto branch = null;
        resultBranches = new ArrayList(1);
        branch =        new Goto("PrepareXfer", 0, true, "Default");
        resultBranches.add(branch);
        return resultBranches;
    }                                                                                

}
