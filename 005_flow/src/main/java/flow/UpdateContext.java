package flow;

import com.jaltatia.sce.runtimecommon.SCESession;

import connectivity.ws.operations.ContextStoreUpdate;

/**
 * Updates the context ContextStoreInput:id in the context store with ContextStoreInput:data
 * (prepared by UpdateUCID); the reply goes into output. Goes on to ProcessContext,
 * or to DefaultErrorTransfer with the ContextFailed prompt on failure.
 */
public class UpdateContext extends StoreContext
{

    public boolean executeDataActions(SCESession mySession) throws Exception
    {
        return storeContext(new ContextStoreUpdate(mySession), "Context store update failed", mySession);
    }

}
