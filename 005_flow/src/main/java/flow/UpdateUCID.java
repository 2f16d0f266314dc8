/*
 * Copies the context id from Context.ContextId into the id field of ContextStoreInput and builds
 * its data field as a JSON object that maps that id to the text ServiceMap. It then logs both
 * fields and branches to UpdateContext.
 */
package flow;

import com.jaltatia.sce.runtime.BasicServlet;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class UpdateUCID extends BasicServlet {

	public void servletImplementation( SCESession mySession ) {

		Date now = new Date();
		Timestamp timestamp = new Timestamp( now.getTime() );
			
		IVariable var = mySession.getVariable("ContextStoreInput");
		String ucid = Utils.getVariableField( "Context", "ContextId", mySession );
		// For a ContextId of abc this yields {"data":{"abc":"ServiceMap"}}, which replaces the
		// example JSON that ContextStoreInput starts with.
		String data = "{\"data\":{\"" + ucid + "\":\"ServiceMap\"}}";
		
		var.getComplexVariable().getField("data").setValue(data);
		var.getComplexVariable().getField("id").setValue(ucid);

		Utils.logInfo("CONTEXT_ID ----> " + var.getComplexVariable().getField("id").getStringValue(), mySession);
		Utils.logInfo("INPUT_FIELD_DATA ----> " + var.getComplexVariable().getField("data").getStringValue(), mySession);	
	}

@SuppressWarnings( { "rawtypes", "unchecked" } )
	public Collection getBranches( SCESession mySession ) {

        List values = null;
        Goto g = null;
        values = new ArrayList(1);
        // The single branch always leads to UpdateContext.
        g = new Goto("UpdateContext", 0, true, "Default");
        values.add(g);
        return values;
	}

}
