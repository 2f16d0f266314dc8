package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.html.genmodel.Element;
import com.jaltatia.sce.runtime.html.genmodel.IElement;
import com.jaltatia.sce.runtime.html.genmodel.WebForm;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

/**
 * A Form serves as a top level element of a document.
 *
 * A Form contains a set of Fields and Prompts. A Form can optionally contain Properties,
 * grammars and behaviors.
 */
public class Form extends AppDocument {

	/**
	 * Session key holding the submit while fields are generated. It is set before fields, read by
	 * Field for OnDisconnect events, and removed after formEnd.
	 */
	public final static String COMPLETED_SUBMIT = "dd.form.completedsubmit";

	/**
	 * Get the trackingActions collections for this form.
	 */
	public Collection getTrackingActions(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}

	/**
	 * Return the prompts collection which would represent the prompt object
	 * for the <block><prompt></prompt></block> tag.
	 */
	public Collection getPrompts(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}

	public Throw getThrow(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}

	/**
	 * Return the collection of Field objects from the form. This would represent the field object
	 * the <field> tag.
	 */
	public Collection getFields(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}

	/**
	 * Return the collection of platformObject objects from the form.
	 */
	public Collection getPlatformObjects(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}

	/**
	 * Returns the Initial object of the derived class. This is used for the main
	 * initial in <form>
	 * @return Initial object
	 */
	public Initial getInitial(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}

	/**
	 * Returns the collection representing grammarInfo objects for this form.
	 */
	public Collection getGrammars(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}

	/**
	 * updateFields method is meant to be overridden by the derived classes to update
	 * the field objects of the form.
	 * @param fields the collection of field objects;
	 */ 
	public void updateFields(Collection fields, SCESession mySession) {
		// to be updated by derived class
	}

	/**
	 * updateFieldGrammars method is meant to be overridden by the derived classes to
	 * update the grammars of a field.
	 * @param fields the field object;
	 */ 
	public void updateFieldGrammars(Field fields, Collection grammars, SCESession mySession) {
		// to be updated by derived class
	}

	/**
	 * updatePrompts method is meant to be overridden by the derived classes to update
	 * the prompt objects of the form.
	 * @param prompts the collection of prompt objects;
	 */ 
	public void updatePrompts(Collection prompts, SCESession mySession) {
		// to be updated by derived class
	}

	/**
	 * Returns the Submit of the derived class
	 * @return Submit object
	 */
	public Submit getSubmit(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}

	/**
	 * Returns the Transfer object of the derived-class
	 * @return Transfer object
	 */
	public Transfer getTransfer(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}
	
	/**
	 * Returns the Record object of the derived-class
	 * @return Record object
	 */
	public Record getRecord(SCESession mySession) {
		// To be updated by derived classes
		return null;
	}
	
	/**
	 * updateRecord method is meant to be overridden by the derived classes to update
	 * the record object of the form.
	 */
	public void updateRecord(Record record, SCESession mySession) {
		// to be updated by derived class
	}
	
	/**
	 * updateTransfer method is meant to be overridden by the derived classes to update
	 * the transfer object of the form.
	 */
	public void updateTransfer(Transfer transfer, SCESession mySession) {
		// to be updated by derived class
	}

	@Override
	void prepareRendering(SCESession mySession) {
		// The session, web form and submit are exposed to the rendering page as request
		// attributes.
		mySession.getRequest().setAttribute("session", mySession);
		WebForm webForm = getWebForm(mySession);
		updateWebForm(mySession, webForm);
		mySession.getRequest().setAttribute("webform", webForm);

		Submit submit = getSubmit(mySession);
		if (submit != null) {
			String next = getCodedUrl(submit.getNext(), mySession);
			// The submit's target is replaced with its coded URL on the submit object itself.
			submit.setNext(next);
			mySession.getRequest().setAttribute("submit", submit);
		}

		// Perform tracking here!!
		performTracking(mySession);
	}

	/**
	 * A null collection means no tracking. Each item must be Trackable; items before an invalid
	 * one have already been tracked when the runtime exception is raised.
	 */
	private void performTracking(SCESession mySession) {
		Collection trackingActions = getTrackingActions(mySession);
		if (trackingActions != null) {
			Iterator iter = trackingActions.iterator();
			while (iter.hasNext()) {
				Object item = iter.next();
				if (item instanceof Trackable) {
					Trackable trackable = (Trackable) item;
					trackable.trackItems(mySession);
				} else {
					mySession.throwRTException("Invalid Tracking item in Form " + this.getClass().getName());
				}
			}
		}
	}

	@Override
	void handleRequest(IOutputGenerator generator, SCESession mySession)
	throws ServletException, IOException {
		// Load the form level prompts
 		ArrayList<IRuntimePrompt> prompts = new ArrayList<>();
 		Record record = null;
 		Transfer transfer = null;
		Collection prompt_names = getPrompts(mySession);
		if (prompt_names != null) {
    		Iterator iter = prompt_names.iterator();
			while (iter.hasNext()) {
				Object promptInfo = iter.next();
				String promptName = "";
				String language = "";
				// Entries are either plain prompt names, with an empty language, or PromptRefInfo
				// objects. Any other type fails the cast.
				if(promptInfo instanceof String)
				{
					promptName = (String)promptInfo;
				}
				else {
					promptName = ((PromptRefInfo)promptInfo).getName();
					language = ((PromptRefInfo)promptInfo).getLanguage();
				}
				IRuntimePrompt prompt = PromptFinder.load(promptName,language,
						generator.getMySession());
				prompts.add(prompt);
				//The Prompt might be dynamic, so update the prompts
		 	  	long start = System.currentTimeMillis();
				// Each prompt is updated on its own first, then updatePrompts sees the whole list.
				// Both steps are timed under the same performance key.
				prompt.updatePrompt(mySession);
				long stop = System.currentTimeMillis();
				Performance.update("_jaltatia-update-prompt|Update Prompt", stop - start, mySession.getServlet().getServletName());
				// mark the prompt as a form level prompt
				Prompt p = (Prompt) prompt;
				// Loaded prompts must be Prompt instances; the cast fails otherwise.
				p.setFormPrompt(true);			 		  
			}
		}
 		long start = System.currentTimeMillis();
		this.updatePrompts(prompts, mySession);
		long stop = System.currentTimeMillis();
		Performance.update("_jaltatia-update-prompt|Update Prompt", stop - start,mySession.getServlet().getServletName());

		// Generate the form begin
		generator.formBegin(this);
		// Generate the form properties
		Collection properties = getProperties(mySession);
		start = System.currentTimeMillis();
		updateProperties(properties,mySession);
		stop = System.currentTimeMillis();
		Performance.update("_jaltatia-update-props|Update Props", stop - start,mySession.getServlet().getServletName());
		String asrVendorProp = null;
		if (properties != null) {
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
        		Property property = (Property) iter.next();
				property.generate(generator);
				// The name match ignores case. If several properties match, the last value wins.
				if (property.getName().equalsIgnoreCase("com.jaltatia.asr.vendor"))
				{
					asrVendorProp = property.getValue();
				}
	        }
		}
		// <block> - outside the field!
		Throw throwEvent = getThrow(mySession);
		// A block is opened only when there is a throw or at least one prompt. Prompts play before
		// the throw.
		if (throwEvent != null || prompts.size() > 0) {
			generator.blockBegin();
			for (int i = 0; i < prompts.size(); i++) {
				Prompt prompt = (Prompt) prompts.get(i);
				prompt.generate(generator);
			}
			if (throwEvent != null) {
				throwEvent.generate(generator);
			}
			generator.blockEnd();
		}
		// map the ASR vendor property to the platform's ASR setting
		if (asrVendorProp != null) {
			// The vendor value is lowercased before lookup. An unmapped value leaves the platform
			// ASR setting unchanged.
			String asr = (String)SCERT.ASR_EP_OD_TYPES_MAP.get(asrVendorProp.toLowerCase());
			if (asr != null) {
				mySession.getPlatformSettings().setASR(asr);
			}
		}
		
		//Form Level grammars
		Collection grammarInfos = getGrammars(mySession);
		if(grammarInfos!=null)
		{
			// create a inputCommon object in order to load and generate grammars
			InputCommon grammarHelper = new InputCommon("grammarhelper",grammarInfos,null);
			grammarHelper.loadGrammars(mySession);
			grammarHelper.genGrammars(generator);
		}
		//Generate any initial right before any fields are generated.
		Initial initial = getInitial(mySession);
		if (initial != null) {
			initial.generate(generator);
		}
		Collection fields = getFields(mySession);
		start = System.currentTimeMillis();
		updateFields(fields,mySession);
		stop = System.currentTimeMillis();
		Performance.update("_jaltatia-update-field|Update Field", stop - start,mySession.getServlet().getServletName());
		Submit submit = getSubmit(mySession);
		// The submit is stored before records, transfers and fields are generated, so their events
		// can read it. The value may be null.
		mySession.setProperty(COMPLETED_SUBMIT,submit);
		// get record.
		record = getRecord(mySession);
		if(null != record)
		{
			updateRecord(record, mySession);
			// A record is generated only when there is a submit. For a record named "rec" the
			// entries run from "rec___value" to "rec___maxtime".
			if(null != submit){
				submit.setPost(true);
				submit.addToSubmitList(record.getName() +"___value");
				submit.addToSubmitList(record.getName() +"___confidence");
				submit.addToSubmitList(record.getName() +"___utterance");
				submit.addToSubmitList(record.getName() +"___duration");
				submit.addToSubmitList(record.getName() +"___size");
				submit.addToSubmitList(record.getName() +"___termchar");
				submit.addToSubmitList(record.getName() +"___maxtime");
				submit.setEncodingType("multipart/form-data");
				// generate record
				record.generate(generator);
			}
		}
		// transfer!
		transfer = getTransfer(mySession);
		if(null != transfer)
		{
			updateTransfer(transfer, mySession);
			if(null != submit){
				// if the transfer was bridged then generate and submit.
				if(transfer.getTransferType() == Transfer.TransferType.BRIDGED){
					submit.setPost(true);
					submit.addToSubmitList(transfer.getName()+"___value");
					submit.addToSubmitList(transfer.getName()+"___duration");
					submit.addToSubmitList(transfer.getName()+"___inputmode");
					submit.addToSubmitList(transfer.getName()+"___utterance");
					transfer.generate(generator);
					// submit the slots of the enabled grammars
					Collection<IRuntimeGrammar> grammars = transfer.getGrammars();
					if(grammars != null)
					{
						for (IRuntimeGrammar grammar : grammars) {
							if (grammar.isEnabled()) {
								List<String> slots = grammar.getColumnIds();
								for (String slot : slots) {
									submit.addToSubmitList(transfer.getName() + "___" + slot);
								}
							}
						}
					}
				}else{
					submit.addToSubmitList(transfer.getName());
					transfer.generate(generator);					
				}
				
			}
		}

		// There are some platform objects to consider!
		Collection platformObjects = getPlatformObjects(mySession);
		if(platformObjects != null) {
			Iterator iter = platformObjects.iterator();
			while (iter.hasNext()) {
				PlatformObject platformObject = (PlatformObject)iter.next();
				// Platform objects are generated even without a submit. With a submit, their
				// shadow variables must be non-null.
				platformObject.generate(generator);

				if(submit != null) {
					Collection shadowVariables = platformObject.getShadowVariables();
					// submit the shadow variables of the platform object.
					submit.setPost(true);
					Iterator iterator = shadowVariables.iterator();
					while(iterator.hasNext()) {
						String shadowVaraible = (String)iterator.next();
						submit.addToSubmitList(platformObject.getName() + "___" + shadowVaraible);
					}
				}
			}
		}

		// now generate any fields.
		if (fields != null) {
			Iterator iter = fields.iterator();
			while (iter.hasNext()) {
				Field field = (Field) iter.next();
				// Field.generate reads the form, so it must be set first.
				field.setForm(this);
				field.generate(generator);
				// Disabled fields add no entries. Each enabled field overwrites the submit name,
				// so the last one wins.
				if(submit != null && field.isEnabled()) {
					submit.setPost(true);
					submit.setSubmitName(field.getName());
	    			submit.addToSubmitList(field.getName() + "___value");
	    			submit.addToSubmitList(field.getName() + "___confidence");
	    			submit.addToSubmitList(field.getName() + "___utterance");
	    			submit.addToSubmitList(field.getName() + "___inputmode");
					submit.addToSubmitList(field.getName() + "___interpretation");
					submit.addToSubmitList(field.getName() + "___noinputcount");
					submit.addToSubmitList(field.getName() + "___nomatchcount");
					// now the slots for this field.
					Collection<String> names = field.getUniqueColNames();
					// This adds one entry per unique slot column of the field, e.g. field "city"
					// with slot "zip" gives "city___zip".
					for(String slot : names){
						submit.addToSubmitList(field.getName() + "___" + slot); 
					}
                    if (field.isCaptureMark()) {
                    	submit.addToSubmitList(field.getName() + "___markname");
                        submit.addToSubmitList(field.getName() + "___marktime");
                    }
					if (field.isRecordUtterance()) {
                    	submit.addToSubmitList(field.getName() + "___recording");
                        submit.addToSubmitList(field.getName() + "___recordingsize");
                        submit.addToSubmitList(field.getName() + "___recordingduration");
                        submit.setEncodingType("multipart/form-data");
                    }
					if(field.getJsonResultVarName() != null)
					{
						submit.addToSubmitList(field.getJsonResultVarName().replace(":", "___"));
					}
				}
			}
		}
		
		// now generate any form-level Events at the end.
		Collection<Event> events =(Collection)mySession.getProperty("dd.appdoc.completedevents");
		if(events != null)
		{
			Event.updateForThresholdOne(events,generator.getMySession());
			for (Event event : events) {
				if (event instanceof OnDisconnect) {
					OnDisconnect disconnectEvent = (OnDisconnect) event;
					disconnectEvent.setSubmitObject(submit);
				}
				event.generate(generator);
			}
		}
		// The submit is always the last content before formEnd, wrapped in its own block.
		if (submit != null)	{
			// wrap it in <block></block>
			generator.blockBegin();
			submit.generate(generator);
			generator.blockEnd();
		}
		// Generate the formEnd event
		generator.formEnd(this);
		submit = null; 
		// The entry is removed only after formEnd, so an exception thrown earlier leaves it in the
		// session.
		mySession.removeProperty(COMPLETED_SUBMIT);
		// Perform tracking here!!
		performTracking(mySession);
	}

	/**
	 * Return the WebForm associated with this form.
	 * @return WebForm object.
	 */
	public WebForm getWebForm(SCESession mySession) {
		return null;
	}

	/**
	 * Meant to be overridden by derived classes to update the webform object.
	 *
	 * @param webForm
	 */
	protected void updateWebForm(SCESession mySession, WebForm webForm) {
	}

	/**
	 * Return the custom.js
	 * @return the custom.js content
	 */
	public String getFilledCustomScript() {
		return null;
	}

	/**
	 * Get the data of this Form in JSON format
	 */
	@Override
	public String getJsonData(SCESession mySession) {
		StringBuffer jsonData = new StringBuffer("{\"uidata\": {\"sessionid\":\"");
		jsonData.append(mySession.getSessionId()).append("\",");
		jsonData.append("\"action\":\"post\",");
		jsonData.append("\"enctype\":\"multipart/form-data\",");
		// previous
		String last = (String)mySession.getProperty("___OD_parameter_web_page_last");
		// When the page can exit, previous is written as the string "null", not a JSON null.
		if (canExit(mySession)) {
			last = "null";
		}
		// next
		String next = "";
		// Without a submit, next is an empty string.
		if (getSubmit(mySession) != null) {
			next = getCodedUrl(getSubmit(mySession).getNext(), mySession);
		}
		
		jsonData.append("\"previous\":\"" + last).append("\",");
		jsonData.append("\"next\":\"" + next).append("\",");
		jsonData.append("\"elements\":[");
		
		WebForm form = getWebForm(mySession);
		// updateWebForm is called even when getWebForm returns null.
		updateWebForm(mySession, form);
		if (form != null) {
			String prefix = "";
			for (IElement element : form.getElements()) {
				jsonData.append(prefix);
				// A comma goes before every element but the first, e.g. three elements give a,b,c.
				prefix = ",";
				jsonData.append(((Element)element).toJsonString(form, mySession));
			}
		}
		jsonData.append("]");
		jsonData.append("}}");
		
		return jsonData.toString();
	}

}
