/*
 * Defines a form that plays one prompt and then submits to a fixed next step, declaring nothing
 * else. The runtime base class reads the form through its getter methods, each of which takes the
 * session. Every getter here ignores the session and builds its result fresh on each call. The
 * prompt list names a single entry and the submit target is constant; the other collection getters
 * return empty lists, and the record, transfer, throw and initial getters return null.
 */
package flow;

import com.jaltatia.sce.runtime.Form;
import com.jaltatia.sce.runtime.Initial;
import com.jaltatia.sce.runtime.PromptRefInfo;
import com.jaltatia.sce.runtime.Record;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Welcome extends Form {
	public Welcome() {
		super();
		/**
		 * Overrode to prevent from rendering the default Disconnect (any) handler
		 */
		setNeedsDefaultDisconnectHandler(false);
	}

	public Collection getLinks(SCESession mySession) {
		// Return all the form's link elements  
		List list = null;
		// A new empty list each call, so a caller that adds to it changes nothing held by the
		// form.
		list = new ArrayList();

		return list;
	}
		
	public Collection getProperties(SCESession mySession) {
		// Return all the form's property elements
		List list = null;
		list = new ArrayList();
   	
		return list;
	}
	
	public Collection getEvents(SCESession mySession) {
		// Return all the form's Event elements
		List list = null;
		list = new ArrayList();
   	
		return list;
	}
	
	public Collection getFields(SCESession mySession) {
		// Return all the field elements 
		List list = null;
		list = new ArrayList();
   	
		return list;
	}
	
	public Collection getPrompts(SCESession mySession) {
		// Return all the form's prompt elements
		List list = null;
		// Capacity 1 matches the single prompt reference added next; this is the form's whole
		// prompt content.
		list = new ArrayList(1);
   		list.add(new PromptRefInfo("Welcome", ""));
   	
		return list;
	}
	
	public Submit getSubmit(SCESession mySession) {
		Submit submit = null;
		// No branching on session state: every pass through this form submits to "SetDataCentre".
		submit = new Submit("SetDataCentre");
   	
		return submit;
	}
	
	public Record getRecord(SCESession mySession) {
		Record record = null;
		   	
		// Null, not an empty object; the same holds for the transfer, throw and initial getters
		// below, so their callers must accept null.
		return record;
	}
	
	public Transfer getTransfer(SCESession mySession) {
		Transfer transfer = null;
		   	
		return transfer;
	}
	
	public Throw getThrow(SCESession mySession) {
		Throw event = null;
		   	
		return event;
	}
	
	public Collection getTrackingActions(SCESession mySession) {
		List list = null;
		list = new ArrayList();
		   	
		return list;
	}
	
	public Collection getPlatformObjects(SCESession mySession) {
		Collection objectList = null;
		objectList = new ArrayList();
		   	
		return objectList;
	}
	
	public Initial getInitial(SCESession mySession) {
		Initial initial = null;
		   	
		return initial;
	}
	
	public Collection getGrammars(SCESession mySession) {
		List grammarInfo = null;
		grammarInfo = new ArrayList();
		   	
		return grammarInfo;
	}

}
