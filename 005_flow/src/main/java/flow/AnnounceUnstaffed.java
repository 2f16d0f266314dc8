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

/**
 * Form that plays the AnnounceUnstaffed prompt and then submits to GetCustomer. It collects no
 * fields and declares no links, properties, events or throws of its own.
 */
public class AnnounceUnstaffed extends Form{
	
	public AnnounceUnstaffed(){
		// Turns off the default disconnect handler, so this form adds no disconnect handling of
		// its own.
		setNeedsDefaultDisconnectHandler(false);
	}


	/**
	 * Gets the links for an element.
	 * @param mySession The SCE Session.
	 * @return The list of links for the element.
	 */ 
	public Collection getLinks(SCESession mySession)
	{
		List list = new ArrayList();
		return list;
	}

	  
	/**
	 * Gets the properties for an element.
	 * @param mySession The SCE Session.
	 * @return The list of properties for the element.
	 */ 
	public Collection getProperties(SCESession mySession)
	{
		List list = new ArrayList();

		return list;
	}

	  
	/**
	 * Gets the events for an element.
	 * @param mySession The SCE Session.
	 * @return The list of events for the element.
	 */ 
	public Collection getEvents(SCESession mySession)
	{
		List list = new ArrayList();

		return list;
	}

	  
	/**
	 * Gets a list of required fields to drive dialog
	 * @param mySession The SCE Session.
	 * @return The list of fields to complete for the dialog to complete.
	 */ 
	public Collection getFields(SCESession mySession)
	{
		List list = null;

	    list = new ArrayList();

		return list;
	}

	
	/**
	 * Gets the prompts for an element.
	 * @param mySession The SCE Session.
	 * @return The list of prompts for the element.
	 */ 
	public Collection getPrompts(SCESession mySession)
	{
		List list = null;
		    
	    list = new ArrayList(1);

		// This is the only prompt, with an empty second argument, so the list is sized for exactly
		// one entry.
		list.add(new PromptRefInfo("AnnounceUnstaffed", ""));

		return list;
	}

	
	/**
	 * Form submit.
	 * @param mySession The SCE Session.
	 * @return the submit.
	 */ 
	public Submit getSubmit(SCESession mySession)
	{
		Submit submit = null;
    
	      // After the announcement the call still goes on to GetCustomer. That is the same target
	      // CheckStaffedCount uses when the service is staffed or metrics are unavailable.
	      submit = new Submit("GetCustomer");

		return submit;
	}

	  
	/**
	 * Form record.
	 * @param mySession The SCE Session.
	 * @return The record.
	 */
	public Record getRecord(SCESession mySession)
	{
		// Null here, and in getTransfer, getThrow and getInitial, means the form has no record,
		// transfer, throw or initial action.
		Record record = null;

		return record;
	}

	  
	/**
	 * Form transfer.
	 * @param mySession The SCE Session.
	 * @return The transfer.
	 */
	public Transfer getTransfer(SCESession mySession)
	{
		Transfer transfer = null;

		return transfer;
	}

	  
	/**
	 * Gets throws for an element.
	 * @param mySession The SCE Session.
	 * @return The list of throws for the element.
	 */ 
	public Throw getThrow(SCESession mySession)
	{
		Throw event = null;

		return event;
	}

	  
	/**
	 * Gets the list of tracking actions associated with an element.
	 * @param mySession The SCE Session.
	 * @return The list of tracking actions associated with the element.
	 */ 
	public Collection getTrackingActions(SCESession mySession)
	{
		List list = null;
	    
	    list = new ArrayList();

		return list;
	}


	/**
	 * return list of objects which are executable on the platform
	 */
	public Collection getPlatformObjects(SCESession mySession)
	{
		Collection objectList = null;

		objectList = new ArrayList();
		return objectList;
	}

    /**
     * If collection of field variables should be automatically cleared at the
     * end of the form.
     */
    public boolean getAutoFlush()
    {
        // True clears the form's field variables when it ends. This form has no fields, so nothing
        // collected is lost.
        return true;
    }

    /**
     * gets the initial action associated with the element.
     */
    public Initial getInitial(SCESession mySession)
    {
        Initial initial = null;

        return initial;
    }

    /**
     * gets a list of GrammarInfo objects used in the element that has grammars in it.
     * 
     */
    public Collection getGrammars(SCESession mySession)
    {
        List grammarInfo = null;
        grammarInfo = new ArrayList();
        return grammarInfo;
    }

}
