package flow;

import com.jaltatia.sce.runtime.Form;
import com.jaltatia.sce.runtime.Initial;
import com.jaltatia.sce.runtime.PromptRefInfo;
import com.jaltatia.sce.runtime.Record;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtime.tracking.ReportAlarmInfo;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Error exit for the flow. GetCustomer and GetServiceMetrics route here by this class name through
 * Next("DefaultErrorTransfer", ...) when a lookup or metrics step fails, so a rename must follow
 * in both.
 */
public class DefaultErrorTransfer extends Form {

/**
 * Turned off here, so a caller hanging up at this node gets no default disconnect routing from
 * this node.
 */
public DefaultErrorTransfer() {
                // no default disconnect handling for this node
                setNeedsDefaultDisconnectHandler(false);
}

 	/**
	 * getLinks - Build the collection of LinkInfo for this node.
	 */
        public Collection getLinks(SCESession mySession) {
            // A new empty list is built on every call, so a caller that adds to it never changes
            // what the next call returns.
            Collection retVal = null;

                        retVal = new ArrayList();

            return retVal;
        }

 	/**
	 * getProperties - Build the collection of PropertyInfo for this node.
	 */
        public Collection getProperties(SCESession mySession) {
            Collection retVal = null;

                        retVal = new ArrayList();

            return retVal;
        }

 	/**
	 * getEvents - Build the collection of SCEEventInfo for this node.
	 */
        public Collection getEvents(SCESession mySession) {
            Collection retVal = null;

                        retVal = new ArrayList();

            return retVal;
        }

 	/**
	 * getFields - Build the collection of FieldInfo for this node.
	 */
        public Collection getFields(SCESession mySession) {
            Collection retVal = null;

			ArrayList array = null;
            retVal = array = new ArrayList();

            return retVal;
        }

 	/**
	 * getPrompts - Build the collection of PromptSelectionInfo for this node.
	 */
        public Collection getPrompts(SCESession mySession) {
            Collection retVal = null;

			ArrayList array = null;
            retVal = array = new ArrayList();

            return retVal;
        }

 	/**
	 *  getSubmit - Return the Submit object of this node.
	 */
        public Submit getSubmit(SCESession mySession) {
            // After the transfer, the node submits to the End node, which returns no output
            // parameters.
            Submit retVal = null;

                       	// submit to the next session
                       	retVal = new Submit("End");

            return retVal;
        }

 	/**
	 * getRecord - Return the Record object of this node.
	 */
        public Record getRecord(SCESession mySession) {
            Record retVal = null;

                        // No recording need to perform in this session in application

            return retVal;
        }

 	/**
	 * getTransfer - Return the Transfer object of this node: a blind transfer to the default destination.
	 */
        public Transfer getTransfer (SCESession mySession) {
            Transfer retVal = null;

			Collection prompts = null;
			// Capacity 2 matches the two prompt references, kept in list order: "Error" before
			// "ErrorTransfer".
			prompts = new ArrayList(2);
                        prompts.add(new PromptRefInfo("Error", ""));
                        prompts.add(new PromptRefInfo("ErrorTransfer", ""));

                        // The destination is read from SelectedDataCenter:DefaultDN, the same
                        // variable that getTrackingActions logs; change both together. The
                        // transfer type is BLIND.
                        retVal = new Transfer("DefaultErrorTransfer", "SelectedDataCenter:DefaultDN", 2, null, "0s",
						       1, "0s", Transfer.TransferType.BLIND, prompts, null, this, "", 1, false, false);

            return retVal;
        }

 	/**
	 *  getThrow - Return the Throw object of this node.
	 */
        public Throw getThrow(SCESession mySession) {
            Throw retVal = null;

            return retVal;
        }


 	/**
	 * getTrackingActions - Build the collection of tracking information for this node.
	 */
        public Collection getTrackingActions(SCESession mySession) {
            Collection retVal = null;

			ArrayList array = null;
			// Capacity 4 matches the four entries. They are added as trace, alarm, report, then a
			// second trace naming the destination variable.
			array = new ArrayList(4);

			array.add(new TraceInfo(4, "Defaulting call", ""));
			array.add(new ReportAlarmInfo("Warning", "Error encountered, defaulting the call",
					"", true));
			array.add(new ReportInfo("End", "Warning",
					"Oceana SSA", "Blind transferring to default destination ", 
					"SelectedDataCenter:DefaultDN"));
			array.add(new TraceInfo(2, "Blind transferring to default destination: ", 
					"SelectedDataCenter:DefaultDN"));

			retVal = array;

            return retVal;
        }

 	/**
	 * getPlatformObjects - Build the collection of platform specific Objects for this node.
	 */
        public Collection getPlatformObjects(SCESession mySession) {
            Collection retVal = null;

			ArrayList array = null;
            retVal = array = new ArrayList();

            return retVal;
        }

    /**
     * Returns null, so this node supplies no Initial object.
     */
    public Initial getInitial(SCESession mySession) {
        Initial retVal = null;
        return retVal;
     } 

    /**
     * getGrammars - Build the collection of GrammarInfo objects for this node.
     */
    public Collection getGrammars(SCESession mySession) {
        Collection retVal = null;
        ArrayList array = null;
        retVal = array = new ArrayList();
        return retVal;
    }

}
