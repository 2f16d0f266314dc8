/*
 * Decides whether to request service metrics, calls the ServiceMetrics operation, then routes on a
 * check of ServiceMetricsResponse. When SelectSpecifiedResource:value and
 * RequestType:RequiredResource fail their comparison, the node routes straight to GetCustomer.
 * Otherwise it invokes ServiceMetrics and tests the response with a two-part boolean check built
 * beforehand. A caught exception, or a response that passes the check (traced as empty), sets
 * Prompts:ErrorMessage to Prompts:MetricsFailed and routes to DefaultErrorTransfer, while any
 * other response is traced, reported and sent to ParseMetricsResponse. Every route is a Next
 * queued in the data actions, since getNext supplies none.
 */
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
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import connectivity.ws.operations.ServiceMetrics;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Data node with no fields; all decisions read and write session variables through
 * evaluateActions.
 */
public class GetServiceMetrics extends Data
{

    /**
     * Returns null on every call, so the next node comes only from the Next actions queued in
     * executeDataActions.
     */
    public Next getNext(SCESession mySession)
    {
        // no default next node; the data actions select it
        Next retVal = null;

        return retVal;
    }

    public Collection<VariableInfo> getLocalVariables()
    {
        // Fresh empty list per call, because the node declares no local variables.
        ArrayList<VariableInfo> retVal = new ArrayList<VariableInfo>();

        return retVal;
    }

    public boolean executeDataActions(SCESession mySession) throws Exception
    {
        boolean retVal = false;
        Collection aryDataAction = new ArrayList<>(1);

        // Empty first batch, yet a true result still ends the method before any check.
        retVal = evaluateActions(aryDataAction,mySession);
        if (retVal)
        {
            return retVal;
        }
        aryDataAction=null;

        // Compares SelectSpecifiedResource:value with the variable RequestType:RequiredResource
        // using operator code 8 and the trailing flag true; the metrics request is made only when
        // this holds.
        Condition cond1 = 
        (Condition)new Condition
        (
            "condition1",
            "SelectSpecifiedResource:value",
            8,
            "RequestType:RequiredResource",
            true
        )
        .setDebugId(832);
        boolean boolTestCond1 = cond1.evaluate(
                                  mySession                 );
        if (!boolTestCond1)
        {
            // Add this DataAction object to data action buffer
            aryDataAction = new ArrayList<>(1);
            // shipping user to the next step now
            Next action1 = 
            (Next)new Next
            (
                "GetCustomer",
                "SkipMetricsRequest"
            )
            .setDebugId(834);
            aryDataAction.add(action1);
            // Skip path: queues a Next to GetCustomer labelled SkipMetricsRequest and returns
            // false, so neither the metrics call nor the response check happens.
            retVal = evaluateActions(aryDataAction,mySession);
            if (retVal)
            {
                return retVal;
            }
            aryDataAction=null;

            retVal = false;
            return retVal;
        }
        // The response check is built before the call but evaluated only after it, by condition2;
        // BooleanOperation 2 joins two Expressions on ServiceMetricsResponse with operator codes
        // 15 and 22.
        BooleanOperation boolOp2 = 
        new BooleanOperation
        (
            2
        );
        // Add sub-expressions to this expression
        Expression be1 = 
        new Expression
        (
            "expression1",
            "ServiceMetricsResponse",
            15
        );
        boolOp2.addExpression(be1);
        // Add sub-expressions to this expression
        Expression be2 = 
        new Expression
        (
            "expression2",
            "ServiceMetricsResponse",
            22
        );
        boolOp2.addExpression(be2);
        try
        {
            // Add this DataAction object to data action buffer
            aryDataAction = new ArrayList<>(1);
            // Invoke method ServiceMetrics in object Session
            ServiceMetrics action2_Session = 
            (ServiceMetrics)new ServiceMetrics(mySession)
            .setDebugId(213);
         
            // Add this DataAction object to data action buffer
            aryDataAction.add(action2_Session);
            // The operation is built with the session and run through evaluateActions; any
            // Exception thrown while building or evaluating it lands in the handler, not only
            // SCERuntimeException.
            retVal = evaluateActions(aryDataAction,mySession);
            if (retVal)
            {
                return retVal;
            }
            aryDataAction=null;

        }
        catch (Exception sce)
        {
            // error branch
            aryDataAction = new ArrayList<>(5);
            // Queued first, so the trace and report that follow can read ddLastException:message.
            aryDataAction.add(new CaptureException(sce).setDebugId(-1));

            // reporting tracking information
            aryDataAction.add(new TraceInfo(4, "Service metrics request failed", "ddLastException:message").setDebugId(579));
            aryDataAction.add(new ReportInfo("In Progress", "Error", "Oceana SSA", "Service metrics request failed: ServiceMetricsResponse is empty", "ddLastException:message").setDebugId(696));

            // set the error message prompt to the MetricsFailed prompt
            aryDataAction.add(new Assign("Prompts:ErrorMessage",
                    "Prompts:MetricsFailed",
                    false).setDebugId(694));

            // Ship user to default handling node to handle this exception properly
            aryDataAction.add(new Next("DefaultErrorTransfer", "Caught Error").setDebugId(580));
            // When this evaluation returns false the handler does not return, so control continues
            // to condition2, which evaluates boolOp2 against whatever ServiceMetricsResponse then
            // holds.
            retVal = evaluateActions(aryDataAction,mySession);
            if (retVal)
            {
                return retVal;
            }
            aryDataAction=null;

        }

        Condition cond2 = 
        (Condition)new Condition
        (
            "condition"
        )
        .setDebugId(608);
        // The condition carries only a name; its result comes from boolOp2 passed to evaluate.
        boolean boolTestCond2 = cond2.evaluate(
                                  mySession, 
                                  boolOp2                 );
        if (boolTestCond2)
        {
            // Add this DataAction object to data action buffer
            aryDataAction = new ArrayList<>(5);
            // Set a trace point in the application
            TraceInfo action3_ipr_1 = 
            (TraceInfo)new TraceInfo
            (
                4,
                "Service metrics request failed: ServiceMetricsResponse is empty",
                ""
            )
            .setDebugId(616);
            aryDataAction.add(action3_ipr_1);
            // reporting tracking information
            ReportInfo action4_ipr_2 = 
            (ReportInfo)new ReportInfo
            (
                "In Progress",
                "Error",
                "Oceana SSA",
                "Service metrics request failed: ServiceMetricsResponse is empty",
                "ddLastException:message"
            )
            .setDebugId(642);
            aryDataAction.add(action4_ipr_2);
            // set the error message prompt to the MetricsFailed prompt
            Assign action5_ipr_5 = 
            (Assign)new Assign
            (
                "Prompts:ErrorMessage",
                "Prompts:MetricsFailed",
                false
            )
            .setDebugId(695);
            aryDataAction.add(action5_ipr_5);
            // Ship user to default handling node to handle this error properly
            Next action6_ipr_4 = 
            (Next)new Next
            (
                "DefaultErrorTransfer",
                "No Metrics Response"
            )
            .setDebugId(609);
            aryDataAction.add(action6_ipr_4);
            // One batch, in order: a level-4 trace, an Error report, ErrorMessage set to
            // MetricsFailed, then the Next to DefaultErrorTransfer labelled No Metrics Response.
            retVal = evaluateActions(aryDataAction,mySession);
            if (retVal)
            {
                return retVal;
            }
            aryDataAction=null;

            retVal = false;
            return retVal;
        }
        else
        {
            // Add this DataAction object to data action buffer
            aryDataAction = new ArrayList<>(3);
            // Set a trace point in the application
            TraceInfo action7_ipr_7 = 
            (TraceInfo)new TraceInfo
            (
                1,
                "Returned Metrics",
                "ServiceMetricsResponse"
            )
            .setDebugId(215);
            aryDataAction.add(action7_ipr_7);
            // reporting tracking information
            ReportInfo action8_ipr_3 = 
            (ReportInfo)new ReportInfo
            (
                "In Progress",
                "Info",
                "Oceana SSA",
                "Returned Metrics",
                "ServiceMetricsResponse"
            )
            .setDebugId(613);
            aryDataAction.add(action8_ipr_3);
            // shipping user to the next step now
            Next action9 = 
            (Next)new Next
            (
                "ParseMetricsResponse",
                "RequestSucceeded"
            )
            .setDebugId(206);
            aryDataAction.add(action9);
            // A level-1 trace and an Info report both log ServiceMetricsResponse before the Next
            // to ParseMetricsResponse labelled RequestSucceeded.
            retVal = evaluateActions(aryDataAction,mySession);
            if (retVal)
            {
                return retVal;
            }
            aryDataAction=null;

            // Both branches return false after queuing their Next, unless their evaluation
            // returned true first.
            retVal = false;
            return retVal;
        }
    }

}
