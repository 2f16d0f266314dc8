package connectivity.ws.operations;

import com.jaltatia.sce.runtimecommon.SCESession;

import flow.utils.Utils;

/**
 * REST operation of the context store: updates the context ContextStoreInput:id with
 * ContextStoreInput:data (PUT) and stores the reply {data, message, status} in output.
 */
public class ContextStoreUpdate extends ContextStoreCreate {

	public ContextStoreUpdate(SCESession mySession) {
		super(mySession, "PUT", "/" + encode(Utils.getVariableField("ContextStoreInput", "id", mySession)));
	}

}
