package com.jaltatia.sce.runtime;

/**
 * Event handler that, when generated, emits either a goto to next or the attached submit.
 */
public class Handler extends Event {

	String			next;
	boolean			submit;
	Submit submitObject;
	Record record;
	Transfer transfer;
    
	String value;


    /**
     * Handler constructor
     * 
     * @param handler
     *            The next index/name to go next
     * @param submit
     *            true for Submit
     * @param eventName
     *            The event type
     * @param value
     *            The handler value
     */
    public Handler(String handler, boolean submit, String eventName, String value) {
        // A handler carries no prompt, so the event is built with null prompt information.
        super(eventName, (PromptRefInfo)null,null);
        this.next = handler;
        this.submit = submit;
        this.value = value;
    }

    /**
     * Generates the handler: a goto to the next target, or the submit.
     * 
     * @param generator
     *            The output generator
     */

    public void generate(IOutputGenerator generator) {
        generator.handlerBegin(this);
        if (!submit) {
            (new Goto(next,0)).generate(generator);
        } else {
            // A submit handler needs setSubmitObject called before generate.
            submitObject.generate(generator);
        }
        generator.handlerEnd(this);
    }

	public Submit getSubmitObject() {
		return submitObject;
	}

	public void setSubmitObject(Submit submitObject) {
		this.submitObject = submitObject;
	}

	public Record getRecord() {
		return record;
	}

	/**
	 * The record's name becomes the value only when no value was set yet. An existing value is
	 * kept, and the same holds for setTransfer.
	 */
	public void setRecord(Record record) {
		this.record = record;
        if(this.value == null)
            this.value = record.getName();
	}

	public Transfer getTransfer() {
		return transfer;
	}

	public void setTransfer(Transfer transfer) {
		this.transfer = transfer;
        if(this.value == null)
            this.value = transfer.getName();
	}

	public String getNext() {
		return next;
	}
	
    public boolean isSubmit() {
		return submit;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
