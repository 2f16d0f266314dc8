/*
 * Encodes the user-to-user data and picks the assisted transfer step from the Properties:XferType
 * value. executeDataActions first traces UserToUser:Raw, encodes it into UserToUser:Encoded with
 * PrepareAAI and traces the result. Conditions on XferType then choose a Next to the blind,
 * bridged or consult transfer, with consult as the fallback. Each action list goes to
 * evaluateActions, and a true result makes the method return true at once.
 */
package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtime.varoperations.PrepareAAI;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

public class PrepareXfer extends Data {

    /**
     * Constructor
     */
    public PrepareXfer() {

    }

    /**
     * @return collection of VariableInfo objects
     */
	public Collection<VariableInfo> getLocalVariables() {
		Collection<VariableInfo> variables = new ArrayList<VariableInfo>();
		return variables;
	}

    /**
     * Supplies no next step of its own; the Next actions in executeDataActions name the target.
     */
    public Next getNext(SCESession mySession) {
        Next next = null;
        return next;
    }

    public boolean executeDataActions(SCESession mySession) throws Exception {
        Collection actions = null;
        actions = new ArrayList(3);
        actions.add(new TraceInfo(1, "Adding User Data:", "UserToUser:Raw").setDebugId(291));
        // PrepareAAI reads UserToUser:Raw, which ProcessContext sets just before branching here.
        actions.add(new PrepareAAI("Shared", "", "", "", "UserToUser:Raw", "UserToUser:Encoded").setDebugId(287));
        actions.add(new TraceInfo(1, "Encoded User Data:", "UserToUser:Encoded").setDebugId(292));
        if (evaluateActions(actions, mySession)) {
            return true;
        }

        actions = null;
        
        // The conditions are tested in the order blind, bridged, consult, so only the first match
        // adds its Next.
        if(((Condition) (new Condition("condition1", "Properties:XferType", 7, "blind", false)).setDebugId(228)).evaluate(mySession)){
            actions = new ArrayList(1);
            actions.add(new Next("XferToAssistedBlind", "Blind").setDebugId(229));
            if (evaluateActions(actions, mySession)) {
                return true;
            }
            actions = null;
            
        }else if(((Condition) (new Condition("condition2", "Properties:XferType", 7, "bridged", false)).setDebugId(230)).evaluate(mySession)) {
            actions = new ArrayList(1);
            actions.add(new Next("XferToAssistedBridged", "Bridge").setDebugId(231));
            if (evaluateActions(actions, mySession)) {
                return true;
            }
            actions = null;
            
        }else if(((Condition) (new Condition("condition3", "Properties:XferType", 7, "consult", false)).setDebugId(232)).evaluate(mySession)){
            actions = new ArrayList(1);
            actions.add(new Next("XferToAssistedConsult", "Consult").setDebugId(233));
            if (evaluateActions(actions, mySession)) {
                return true;
            }
            actions = null;

        }else{
            // Any XferType not matched above falls back to the consult transfer under the Default
            // label and also tracks an Info report.
            actions = new ArrayList(2);
            actions.add(new Next("XferToAssistedConsult", "Default").setDebugId(235));
            actions.add(new ReportInfo("In Progress", "Info", "Oceana SSA", "Transfer type", "").setDebugId(236));
            if (evaluateActions(actions, mySession)) {
                return true;
            }
            actions = null;
        }
        
        // An empty list is evaluated last, and false is returned only if no evaluation returned
        // true.
        actions = new ArrayList(1);
        if (evaluateActions(actions, mySession)) {
            return true;
        }
        actions = null;
        
        return false;
    }

}
