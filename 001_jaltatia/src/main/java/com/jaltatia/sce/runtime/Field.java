package com.jaltatia.sce.runtime;

import java.util.Collection;
import java.util.Iterator;

/**
 * The Field class encapsulates field elements which are similar to the &lt;field> elements 
 * in the VXML standard. A &lt;field> element contains prompts which are spoken to the caller,
 * grammars, properties and events.
 */
public class Field extends InputCommon implements IGenerator {
	/**
	 * Generation is skipped entirely while this is false, and Form adds submit entries only for
	 * enabled fields.
	 */
	private boolean enabled;
	private boolean modal;
	private Collection events;
	private Collection properties;
	/**
	 * Constructors keep this at 1 or more. setNBest stores its argument without that adjustment.
	 */
	private int nBest;
	/**
	 * Form.handleRequest sets this just before calling generate. generate dereferences it for
	 * enabled fields.
	 */
	private Form form;
	private String recognitionTarget;
	/**
	 * Form submits this name with every ':' replaced by "___", so "vars:result" becomes
	 * "vars___result".
	 */
	private String jsonResultVarName;
    private boolean recordUtterance;
    private boolean captureMark;
    private String convsModelSlotName;

	/**
	 * The initialized constructor to create a fully configured Field object. The
	 * Field is a child component of a Form
	 *
	 * @param name
	 *            the name of the field
	 * @param modal
	 *            the modal flag
	 * @param enabled 
	 * 			  the enabled flag of the field
	 * @param grammarInfos
	 *            the grammar collection
	 * @param promptNames
	 *            the prompts collection
	 * @param events
	 *            the events collection
	 * @param properties
	 *            the property collection
	 * @param nBest
	 *            the nBest value; values below 1 are set to 1
	 * @param recordUtterance
	 *            the recordUtterance flag
	 * @param captureMark
	 *            the captureMark flag
	 * @param recognitionTarget
	 *            the recognitionTarget
	 */
	public Field(String name, boolean modal, boolean enabled, Collection grammarInfos, Collection promptNames, Collection events, Collection properties, int nBest,
					boolean recordUtterance, boolean captureMark,String recognitionTarget)
	{
		super(name, grammarInfos, promptNames);
		this.enabled = enabled;
		this.modal = modal;
		// The collections are stored by reference, and generate later clears them, so the caller's
		// collections end up empty.
		this.events = events;
		this.properties = properties;
		this.nBest = nBest;
        this.recordUtterance = recordUtterance;
        this.captureMark = captureMark;
		// Zero or negative counts become 1, e.g. nBest -3 gives 1. Larger values are kept.
		if(this.nBest<=0)
		{
			this.nBest = 1;
		}
		this.recognitionTarget = recognitionTarget;
	}
	
	/**
	 * The initialized constructor, using "body/content/text" as recognition target.
	 *
	 * @param name
	 *            the name of the field
	 * @param modal
	 *            the modal flag
	 * @param enabled 
	 * 			  the enabled flag of the field
	 * @param grammarInfos
	 *            the grammar collection
	 * @param promptNames
	 *            the prompts collection
	 * @param events
	 *            the events collection
	 * @param properties
	 *            the property collection
	 * @param nBest
	 *            the nBest value; values below 1 are set to 1
	 * @param recordUtterance
	 *            the recordUtterance flag
	 * @param captureMark
	 *            the captureMark flag
	 */
	public Field(String name, boolean modal, boolean enabled, Collection grammarInfos, Collection promptNames, Collection events, Collection properties, int nBest,
					boolean recordUtterance, boolean captureMark)
	{
		// The recognition target defaults to "body/content/text".
		this(name, modal, enabled, grammarInfos, promptNames, events, properties, nBest, recordUtterance, captureMark,"body/content/text");
	}
	
	/**
	 * The initialized constructor 
	 *
	 * @param name
	 *            the name of the field
	 * @param modal
	 *            the modal flag
	 * @param enabled 
	 * 			  the enabled flag of the field
	 * @param grammarInfos
	 *            the grammar collection
	 * @param promptNames
	 *            the prompts collection
	 * @param events
	 *            the events collection
	 * @param properties
	 *            the property collection
	 * @param nBest
	 *            the nBest value; values below 1 are set to 1
	 */
	public Field(String name, boolean modal, boolean enabled, Collection grammarInfos, Collection promptNames, Collection events, Collection properties, int nBest)
	{
		// Utterance recording and mark capture both default to off.
		this(name, modal, enabled, grammarInfos, promptNames, events, properties, nBest, false, false);
	}
	
	/**
	 * The primary job of the generate method is to call the respective methods of the
	 * OutputGenerator to generate the &lt;field> elements  and to prepare the field.
	 * @param generator
	 * 			  The output generator that is to be used to generate the &lt;field> elements.
	 */
	@Override
	public void generate(IOutputGenerator generator) {
		// A disabled field emits nothing and keeps its events and properties for a later call.
		if (!enabled) {
			return;
		}
		// load prompts
		this.loadPrompts(generator.getMySession());
		// load grammars
		this.loadGrammarsA(generator.getMySession());
		// update grammars
		form.updateFieldGrammars(this, grammars, generator.getMySession());
		// load grammar again
		this.loadGrammarsB(generator.getMySession());
		// This runs after the second grammar load, so the slots reflect changes made by the form's
		// updateFieldGrammars.
		updateGrammarSlots(grammars);
		// call field start output generator
		generator.fieldBegin(this, prompts);
		// call generate properties
		if (properties != null) {
			// Properties come right after fieldBegin and before prompts and grammars, so they head
			// the field's content.
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				Property property = (Property) iter.next();
				property.generate(generator);
			}
		}
		// generate prompts
		this.genPrompts(generator);
		// after generating prompts, generate grammar!
		this.genGrammars(generator);
		// call generate events
		if (events != null) {
			Iterator iter = events.iterator();
			while (iter.hasNext()) {
				Event event = (Event) iter.next();
				if (event instanceof OnDisconnect) {
					OnDisconnect disconnectEvent = (OnDisconnect) event;
					// The submit comes from the session entry Form sets before generating fields.
					// Outside Form.handleRequest it may be null.
					disconnectEvent.setSubmitObject((Submit)generator.getMySession().getProperty(Form.COMPLETED_SUBMIT));
				}
				// Every event, OnDisconnect or not, is generated in collection order after the
				// grammars.
				event.generate(generator);
			}
		}
		// call fieldend output generator
		generator.fieldEnd(this);
		// call cleanup for InputCommon
		this.cleanup();
		// clear and release collections
		if (events != null) {
			// Events and properties are released after one generation, so a second generate emits
			// neither.
			events.clear();
			events = null;
		}
		if (properties != null) {
			properties.clear();
			properties = null;
		}
	}
	
	/**
	 * Returns the enabled flag of the field.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set the enabled flag of the field.
	 * @param enabled
	 * 		  the new value for the enabled flag
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the modal flag of the field.
	 */
	public boolean isModal() {
		return modal;
	}

	/**
	 * Set the modal flag of the field.
	 * @param modal
	 * 		  the new value for the modal flag
	 */
	public void setModal(boolean modal) {
		this.modal = modal;
	}

	/**
	 * Returns the nBest value for the field.
	 */
	public int getNBest() {
		return nBest;
	}

	/**
	 * Set the nBest value of the field.
	 * @param best
	 * 		  the new nBest value
	 */
	public void setNBest(int best) {
		nBest = best;
	}

	/**
	 * Returns the events specified for the field.
	 */
	public Collection getEvents() {
		return events;
	}

	/**
	 * Set the events for the field.
	 * @param events
	 * 		  the new collection of Event objects for the field.
	 */
	public void setEvents(Collection events) {
		this.events = events;
	}

	/**
	 * Returns the properties specified for the field.
	 */
	public Collection getProperties() {
		return properties;
	}

	/**
	 * Set the properties for the field.
	 * @param properties
	 * 		  the new collection of the Property objects for the field.
	 */
	public void setProperties(Collection properties) {
		this.properties = properties;
	}

	/**
	 * Get the form of the Field.
	 */
	public Form getForm() {
		return form;
	}

	/**
	 * Set the form of the Field.
	 * @param form
	 *            the Form Object
	 */
	public void setForm(Form form) {
		this.form = form;
	}

    /**
     * Return the recordUtterance flag.
     * @return the recordUtterance flag
     */
    public boolean isRecordUtterance() {
        return recordUtterance;
    }

    /**
     * Set the recordUtterance flag.
     * @param recordUtterance the new recordUtterance flag
     */
    public void setRecordUtterance(boolean recordUtterance) {
        this.recordUtterance = recordUtterance;
    }

    /**
     * Return the captureMark flag.
     * @return the captureMark flag
     */
    public boolean isCaptureMark() {
        return captureMark;
    }

    /**
     * Set the captureMark flag, which tells if marks are to be captured.
     * @param captureMark the new captureMark flag
     */
    public void setCaptureMark(boolean captureMark) {
        this.captureMark = captureMark;
    }

	/**
	 * @return the recognitionTarget
	 */
	public String getRecognitionTarget() {
		return recognitionTarget;
	}

    /**
     * CONVERSATION model support: set the conversation slot name of this field.
     * @param convsModelSlotName the conversation slot name
     */
    public void setConvsModelSlotName(String convsModelSlotName) {
        this.convsModelSlotName = convsModelSlotName;
    }

    /**
     * CONVERSATION model support: get the conversation slot name of this field.
     * @return the conversation slot name
     */
    public String getConvsModelSlotName() {
        return convsModelSlotName;
    }

	/**
	 * @return the jsonResultVarName
	 */
	public String getJsonResultVarName() {
		return jsonResultVarName;
	}

	/**
	 * @param jsonResultVarName the jsonResultVarName to set
	 */
	public void setJsonResultVarName(String jsonResultVarName) {
		this.jsonResultVarName = jsonResultVarName;
	}

}
