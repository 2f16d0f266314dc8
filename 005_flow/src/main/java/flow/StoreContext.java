package flow;

import com.jaltatia.sce.runtime.BooleanOperation;
import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Expression;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtime.varoperations.CaptureException;
import com.jaltatia.sce.runtimecommon.SCESession;

import connectivity.ws.operations.ContextStoreCreate;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Creates the context of the call in the context store from ContextStoreInput;
 * the reply goes into output (output:data is the new context id).
 */
public class StoreContext extends Data
{

    public Next getNext(SCESession mySession)
    {
        // no default next node; the data actions select it
        return null;
    }

    public boolean executeDataActions(SCESession mySession) throws Exception
    {
        return storeContext(new ContextStoreCreate(mySession), "Context store request failed", mySession);
    }

    /**
     * Runs a context store operation; on failure or an empty reply the caller is
     * sent to DefaultErrorTransfer with the ContextFailed prompt, else to ProcessContext.
     *
     * @param operation the context store operation
     * @param failure the text traced and reported on failure
     * @param mySession the session
     * @return true, a branch is always taken
     */
    boolean storeContext(ContextStoreCreate operation, String failure, SCESession mySession) throws Exception
    {
        boolean retVal = false;
        Collection aryDataAction = null;

        BooleanOperation boolOp1 = 
        new BooleanOperation
        (
            2
        );
        boolOp1.addExpression(new Expression("expression1", "output:data", 15));
        boolOp1.addExpression(new Expression("expression2", "output:data", 22));
        try
        {
            // Add this DataAction object to data action buffer
            aryDataAction = new ArrayList<>(1);
            aryDataAction.add(operation);
            retVal = evaluateActions(aryDataAction,mySession);
            if (retVal)
            {
                return retVal;
            }
            aryDataAction=null;

        }
        catch (Exception e)
        {
            // error branch (the runtime passes on the cause of a failed call)
            aryDataAction = new ArrayList<>(5);
            aryDataAction.add(new CaptureException(e).setDebugId(-1));

            // reporting tracking information
            aryDataAction.add(new TraceInfo(4, failure, "ddLastException:message").setDebugId(-1));
            aryDataAction.add(new ReportInfo("In Progress", "Error", "Oceana SSA", failure, "ddLastException:message").setDebugId(-1));

            // set the error message prompt to the ContextFailed prompt
            aryDataAction.add(new Assign("Prompts:ErrorMessage",
                    "Prompts:ContextFailed",
                    false).setDebugId(-1));

            // Ship user to default handling node to handle this exception properly
            aryDataAction.add(new Next("DefaultErrorTransfer", "Caught Error").setDebugId(-1));
            return evaluateActions(aryDataAction,mySession);
        }

        Condition cond1 = 
        (Condition)new Condition
        (
            "condition1"
        )
        .setDebugId(-1);
        if (cond1.evaluate(mySession, boolOp1))
        {
            aryDataAction = new ArrayList<>(4);
            aryDataAction.add(new TraceInfo(4, failure + ": no context id returned", "output:message").setDebugId(-1));
            aryDataAction.add(new ReportInfo("In Progress", "Error", "Oceana SSA", failure + ": no context id returned", "output:message").setDebugId(-1));
            aryDataAction.add(new Assign("Prompts:ErrorMessage",
                    "Prompts:ContextFailed",
                    false).setDebugId(-1));
            aryDataAction.add(new Next("DefaultErrorTransfer", "No Context Response").setDebugId(-1));
            return evaluateActions(aryDataAction,mySession);
        }

        aryDataAction = new ArrayList<>(2);
        aryDataAction.add(new TraceInfo(1, "Context stored", "output:data").setDebugId(-1));
        aryDataAction.add(new Next("ProcessContext", "RequestSucceeded").setDebugId(-1));
        return evaluateActions(aryDataAction,mySession);
    }

}
