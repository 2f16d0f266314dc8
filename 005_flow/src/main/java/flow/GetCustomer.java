/*
 * Fills the Customer variables from collected input, Properties and session values, then calls
 * FindCustomerId and stores its result in GetCustomerResponse. executeDataActions walks nested
 * conditions on Properties, Context and TrafficBypass variables. Each step queues actions into a
 * fresh list and hands it to the inherited evaluateActions, returning at once when that call
 * returns true. Assignments are evaluated before the lookup because FindCustomerId is given the
 * Customer fields Phone, ExternalID, AccountType and AccountId by name. A thrown
 * SCERuntimeException or OceanaServicesException sets Prompts:ErrorMessage and queues a Next to
 * DefaultErrorTransfer, while getNext names PrepareContext.
 */
package flow;

import com.jaltatia.sce.pdc.oceanaservices.OceanaServicesException;
import com.jaltatia.sce.pdc.oceanaservices.operations.FindCustomerId;
import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtime.varoperations.CaptureException;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Data node with no fields, so every call reads and writes only session variables through the
 * queued actions.
 */
public class GetCustomer extends Data
{

    /**
     * Builds a new Next toward PrepareContext with the Default label on every call, without
     * reading mySession; the error handlers below queue their own Next to DefaultErrorTransfer
     * instead.
     */
    public Next getNext(SCESession mySession)
    {
        // next node entered in Session Architect
        Next retVal = new Next
                (
                    "PrepareContext",
                    "Default"
                );
        retVal.setDebugId(948);

        return retVal;
    }

    public Collection<VariableInfo> getLocalVariables()
    {
        // The node declares no local variables; a new empty list is returned on each call, so
        // adding to it changes nothing shared.
        ArrayList<VariableInfo> retVal = new ArrayList<VariableInfo>();

        return retVal;
    }

    public boolean executeDataActions(SCESession mySession) throws Exception
    {
        boolean retVal = false;
        Collection aryDataAction = new ArrayList<>(1);

        // The first batch holds no actions, yet a true result still ends the method before any
        // condition is tested.
        retVal = evaluateActions(aryDataAction,mySession);
        if (retVal)
        {
            return retVal;
        }
        // Dropping the reference marks the batch as spent; each later step allocates its own list
        // sized to the actions it queues.
        aryDataAction=null;

        // Gate for the whole lookup: compares Properties:UseCustomerAPI with the literal "true"
        // using operator code 7. When it fails, nothing below runs and the method returns the
        // false left by the first evaluation.
        Condition cond1 = 
        (Condition)new Condition
        (
            "condition1",
            "Properties:UseCustomerAPI",
            7,
            "true",
            false
        )
        .setDebugId(965);
        boolean boolTestCond1 = cond1.evaluate(
                                  mySession                 );
        if (boolTestCond1)
        {
            // Second gate on Context:ContextId with operator code 15 and no comparison value; only
            // when it holds are the Customer variables filled and FindCustomerId called, otherwise
            // the else branch just traces that the customer is already known.
            Condition cond2 = 
            (Condition)new Condition
            (
                "condition2",
                "Context:ContextId",
                15
            )
            .setDebugId(1008);
            boolean boolTestCond2 = cond2.evaluate(
                                      mySession                 );
            if (boolTestCond2)
            {
                // Chooses the source of Customer:Phone: when TrafficBypass:TrafficProfileBEnabled
                // equals "true" it is assigned from the empty source string with the flag true,
                // otherwise from session:ani.
                Condition cond3 = 
                (Condition)new Condition
                (
                    "condition3",
                    "TrafficBypass:TrafficProfileBEnabled",
                    7,
                    "true",
                    false
                )
                .setDebugId(1025);
                boolean boolTestCond3 = cond3.evaluate(
                                          mySession                 );
                if (boolTestCond3)
                {
                    // Add this DataAction object to data action buffer
                    aryDataAction = new ArrayList<>(1);
                    // Assign current value to a variable
                    Assign action0_ipr_0 = 
                    (Assign)new Assign
                    (
                        "Customer:Phone",
                        "",
                        true
                    )
                    .setDebugId(996);
                    aryDataAction.add(action0_ipr_0);
                    // Customer:Phone is evaluated in its own batch before condition4 is tested, so
                    // a true result here skips the CRM assignment and the lookup.
                    retVal = evaluateActions(aryDataAction,mySession);
                    if (retVal)
                    {
                        return retVal;
                    }
                    aryDataAction=null;

                    // Only on the profile-B path: when TrafficBypass:UseCRM equals "true",
                    // Properties:CRMIdentifier is overwritten with CollectCustomerID:value, and
                    // that value later becomes Customer:ExternalID.
                    Condition cond4 = 
                    (Condition)new Condition
                    (
                        "condition4",
                        "TrafficBypass:UseCRM",
                        7,
                        "true",
                        false
                    )
                    .setDebugId(1030);
                    boolean boolTestCond4 = cond4.evaluate(
                                              mySession                 );
                    if (boolTestCond4)
                    {
                        // Add this DataAction object to data action buffer
                        aryDataAction = new ArrayList<>(1);
                        // Assign current value to a variable
                        Assign action0_ipr_0_0 = 
                        (Assign)new Assign
                        (
                            "Properties:CRMIdentifier",
                            "CollectCustomerID:value",
                            false
                        )
                        .setDebugId(1031);
                        aryDataAction.add(action0_ipr_0_0);
                        retVal = evaluateActions(aryDataAction,mySession);
                        if (retVal)
                        {
                            return retVal;
                        }
                        aryDataAction=null;

                    }
                }
                else
                {
                    // Add this DataAction object to data action buffer
                    aryDataAction = new ArrayList<>(1);
                    // Assign current value to a variable
                    Assign action1_ipr_1 = 
                    (Assign)new Assign
                    (
                        "Customer:Phone",
                        "session:ani",
                        false
                    )
                    .setDebugId(1028);
                    aryDataAction.add(action1_ipr_1);
                    retVal = evaluateActions(aryDataAction,mySession);
                    if (retVal)
                    {
                        return retVal;
                    }
                    aryDataAction=null;

                }
                // Add this DataAction object to data action buffer
                aryDataAction = new ArrayList<>(4);
                // Assign current value to a variable
                Assign action2_ipr_2 = 
                (Assign)new Assign
                (
                    "Customer:AccountId",
                    "CollectCustomerID:value",
                    false
                )
                .setDebugId(993);
                // These four actions share one batch and run in list order: AccountId copies
                // CollectCustomerID:value, AccountType copies Properties:AccountType, and
                // ExternalID copies Properties:CRMIdentifier after condition4 may have replaced
                // it.
                aryDataAction.add(action2_ipr_2);
                // Assign current value to a variable
                Assign action3_ipr_3 = 
                (Assign)new Assign
                (
                    "Customer:AccountType",
                    "Properties:AccountType",
                    false
                )
                .setDebugId(994);
                aryDataAction.add(action3_ipr_3);
                // Assign current value to a variable
                Assign action4_ipr_4 = 
                (Assign)new Assign
                (
                    "Customer:ExternalID",
                    "Properties:CRMIdentifier",
                    false
                )
                .setDebugId(995);
                aryDataAction.add(action4_ipr_4);
                // Set a trace point in the application
                TraceInfo action5_ipr_6 = 
                (TraceInfo)new TraceInfo
                (
                    2,
                    "Retrieving Customer details",
                    "Customer:AccountId"
                )
                .setDebugId(1020);
                aryDataAction.add(action5_ipr_6);
                // The level-2 trace logs Customer:AccountId, so it shows the value assigned
                // earlier in this same batch; evaluating here commits all four values before
                // FindCustomerId is built.
                retVal = evaluateActions(aryDataAction,mySession);
                if (retVal)
                {
                    return retVal;
                }
                aryDataAction=null;

                try
                {
                    // This branch may throw an exception
                    // Invoke FindCustomerId, result stored in GetCustomerResponse
                    aryDataAction = new ArrayList<>(1);
                    // Connects through SelectedDataCenter:CMClusterIP, passes the Customer fields
                    // Phone, ExternalID, AccountType and AccountId as variable and field name
                    // pairs, and names GetCustomerResponse as the variable that receives the
                    // result.
                    FindCustomerId action6_Session = 
                    (FindCustomerId)new FindCustomerId
                    (
                        "SelectedDataCenter",
                        "CMClusterIP",
                        false,
                        "",
                        "",
                        "Customer",
                        "Phone",
                        "Customer",
                        "ExternalID",
                        "Customer",
                        "AccountType",
                        "Customer",
                        "AccountId",
                        "",
                        "",
                        "",
                        "",
                        "GetCustomerResponse",
                        ""
                    )
                    .setDebugId(952);
                 
                    // Add this DataAction object to data action buffer
                    aryDataAction.add(action6_Session);
                    // Only the construction above and this evaluation sit inside the try; on
                    // success no Next is queued and the method returns false.
                    retVal = evaluateActions(aryDataAction,mySession);
                    if (retVal)
                    {
                        return retVal;
                    }
                    aryDataAction=null;

                    retVal = false;
                    return retVal;
                }
                catch (SCERuntimeException sce)
                {
                    // error branch
                    aryDataAction = new ArrayList<>(5);
                    // The trace and report queued next read ddLastException:message, so the
                    // captured exception is queued ahead of them.
                    aryDataAction.add(new CaptureException(sce).setDebugId(-1));

                    // reporting tracking information
                    aryDataAction.add(new TraceInfo(4, "Problem encountered with Customer Management", "ddLastException:message").setDebugId(960));
                    aryDataAction.add(new ReportInfo("In Progress", "Error", "Oceana SSA", "Problem encountered with Customer Management", "ddLastException:message").setDebugId(961));

                    // set the error message prompt to the GetCustFailed prompt
                    aryDataAction.add(new Assign("Prompts:ErrorMessage",
                            "Prompts:GetCustFailed",
                            false).setDebugId(962));

                    // Ship user to default handling node to handle this exception properly
                    aryDataAction.add(new Next("DefaultErrorTransfer", "Get Customer Error").setDebugId(963));
                    // Prompts:ErrorMessage is set to Prompts:GetCustFailed before the Next to
                    // DefaultErrorTransfer is queued, so the message is in place when the route is
                    // taken.
                    retVal = evaluateActions(aryDataAction,mySession);
                    if (retVal)
                    {
                        return retVal;
                    }
                    aryDataAction=null;

                    // Reached only when the error batch evaluated to false; a true result returned
                    // above.
                    return false;
                }
                catch (OceanaServicesException ose)
                {
                    // Oceana exception branch
                    aryDataAction = new ArrayList<>(5);
                    // Same five actions and debug ids as the SCERuntimeException handler, so both
                    // failure types give identical tracking, message and route to
                    // DefaultErrorTransfer.
                    aryDataAction.add(new CaptureException(ose).setDebugId(-1));

                    // reporting tracking information
                    aryDataAction.add(new TraceInfo(4, "Problem encountered with Customer Management", "ddLastException:message").setDebugId(960));
                    aryDataAction.add(new ReportInfo("In Progress", "Error", "Oceana SSA", "Problem encountered with Customer Management", "ddLastException:message").setDebugId(961));

                    // set the error message prompt to the GetCustFailed prompt
                    aryDataAction.add(new Assign("Prompts:ErrorMessage",
                            "Prompts:GetCustFailed",
                            false).setDebugId(962));

                    // Ship user to default handling node to handle this exception properly
                    aryDataAction.add(new Next("DefaultErrorTransfer", "Get Customer Error").setDebugId(963));
                    retVal = evaluateActions(aryDataAction,mySession);
                    if (retVal)
                    {
                        return retVal;
                    }
                    aryDataAction=null;

                    return false;
                }
            }
            else
            {
                // Add this DataAction object to data action buffer
                aryDataAction = new ArrayList<>(1);
                // Set a trace point in the application
                TraceInfo action7_ipr_7 = 
                (TraceInfo)new TraceInfo
                (
                    2,
                    "Customer already known, no need to look up again",
                    ""
                )
                .setDebugId(1003);
                aryDataAction.add(action7_ipr_7);
                // Taken when condition2 fails: only a level-2 trace runs, no Customer variable is
                // touched and FindCustomerId is not called.
                retVal = evaluateActions(aryDataAction,mySession);
                if (retVal)
                {
                    return retVal;
                }
                aryDataAction=null;

            }
        }
        // Reached only when condition1 failed or condition2 failed; every path through the lookup
        // returns inside the try or one of its handlers.
        return retVal;
    }

}
