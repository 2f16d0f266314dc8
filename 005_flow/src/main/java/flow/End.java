package flow;

import com.jaltatia.sce.runtime.Return;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Terminal Return node that DefaultErrorTransfer submits to by the name "End". It has no output
 * parameters, prompts or tracking actions, so each getter returns a new empty list.
 */
public class End extends Return {

    public Collection getOutputParams(SCESession mySession) {
        Collection retVal = null;

        ArrayList array = null;
        retVal = array = new ArrayList();

        return retVal;
    }

   /**
     * getPrompts - Build the collection of PromptInfo for this node.
     */
    public Collection getPrompts(SCESession mySession) {
        Collection retVal = null;

        ArrayList array = null;
        retVal = array = new ArrayList();

        return retVal;
    }


   /**
     * getTrackingActions - Build the collection of tracking information for this node.
     */
    public Collection getTrackingActions(SCESession mySession) {
        Collection retVal = null;

        ArrayList array = null;
        retVal = array = new ArrayList();

        return retVal;
    }

}
