package com.jaltatia.sce.runtime;

import java.util.Collection;
import java.util.Iterator;

/**
 * The Record class represents element <a href="http://www.w3.org/TR/voicexml20/#dml2.4">record</a>.   
 * Form items capture input from the user. This element is used with
 * form interpretation algorithm (FIA) in the verification of user data
 * 
 * @see InputCommon
 * @see Event
 * @see Filled
 * @see Submit
 * 
 */
public class Record extends InputCommon implements IGenerator {
	
	/**
	 * MIME type and record mode constants for this element.
	 */
	public final static String WAV_TYPE = "audio/x-wav";
	public final static String LEX_TYPE  = "audio/L16;rate=8000";
	public final static String ALAW_TYPE ="audio/x-alaw-basic";
	public final static String BASIC_TYPE ="audio/basic";
	
	public final static String RECORDMODE_AUDIO = "audio";
	public final static String RECORDMODE_AUDIOVIDEO = "audio video";
	public final static String RECORDMODE_VIDEO = "video";

	private boolean	beep;									// Attribute beep:  defines the playing of a beep to indicate the start of the recording.
	private String maxtime;									// Attribute maxtime: sets the time after which the recording is automatically stopped. The time is specified as one of the time designations defined above.
	private boolean modal;									// Attribute modal: specifies if DTMF grammars are to be unloaded when the recording begins.
	private String finalSilence;							// Attribute finalSilence: gives the period of silence that will terminate the recording. While the recording is in progress, a period of silence of the duration given will terminate the recording. This value is interpreted to be in the same time designations defined in the Clear DTMF Buffer section above.
	private boolean dtfmTerm;								// Attribute dtfmTerm: defines if the recording is to be terminated by dtmf input.
	private String type;									// Attribute type: defines the MIME type associated with the submission of the recording. The special value "audio/wav" indicates that the audio is recorded as a WAV type and stored as a RIFF header followed by a WAV sound file. The special value "audio/l16" indicates that the audio is recorded as 16 bit linear, 8KHz sampled with a RIFF header followed by a WAV sound file.
	private Collection events;								// Subordinate events
	private String mode;

	
	/**
	 * Create a new record object.
	 * 
	 * @param name The name of the record element.
	 * @param beep The beep flag, as defined in the DD. See Attribute beep.
	 * @param maxTime The maxtime value, as defined in the DD. See Attribute maxtime.
	 * @param modal The modal flag, as defined in the DD. See Attribute modal.
	 * @param finalSilence The final silence, as defined in the DD. See Attribute finalSilence.
	 * @param dtfmTerm The DTMF termination flag, as defined in the DD. See Attribute dtfmTerm.
	 * @param type The type of the record element, as defined in the DD. See Attribute type.
	 * @param mode The record mode.
	 * @param promptNames The prompts used in this element.
	 * @param grammarInfos A list of all grammars used in this element.
	 * @param eventList A list of all events associated with this record.
	 */
	public Record(String name, boolean beep, String maxTime, boolean modal, String finalSilence, boolean dtfmTerm, 
			String type, String mode, Collection promptNames, Collection grammarInfos, Collection eventList) {
	
		// The superclass takes grammars before prompts, the reverse of this constructor's
		// parameter order.
		super(name, grammarInfos, promptNames);
		
		this.beep = beep;
		this.maxtime = maxTime;
		this.modal = modal;
		this.dtfmTerm = dtfmTerm;
		this.type = type;
		this.events = eventList;
		this.finalSilence = finalSilence;
		this.mode = mode;
		
	}
	
	/**
	 * @see IGenerator#generate
	 */
	public void generate(IOutputGenerator generator) 
	{
		// Prompts and grammars are loaded against the session before recordBegin, which receives
		// the loaded prompts.
		loadPrompts(generator.getMySession());
		
		loadGrammars(generator.getMySession());
		
		// Output order is fixed: record start, prompts, grammars, events, record end.
		generator.recordBegin(this, prompts);		
		
		genPrompts(generator);
		
		genGrammars(generator);
		if (events != null) {
			Iterator iter = events.iterator();
			
			while (iter.hasNext()) {
				
				Event event = (Event) iter.next();
				
				// A submitting disconnect event gets its own copy of the form's completed submit,
				// pointed at the event's next target. This way setNext does not alter the submit
				// kept in the session.
				if (event instanceof OnDisconnect) 
				{
					
					OnDisconnect disconnectEvent = (OnDisconnect) event;
					
					if (disconnectEvent.isSubmit()) 
					{
						
						Submit disconnectSubmit = 
							(Submit) generator.getMySession().getProperty("dd.form.completedsubmit");
						
						try 
						{					
								disconnectSubmit = (Submit) disconnectSubmit.clone();
						}
						catch (CloneNotSupportedException e) 
						{
							// If cloning is refused, the shared submit is used, and setNext
							// changes it for every holder.
							disconnectSubmit = 
								(Submit) generator.getMySession().getProperty("dd.form.completedsubmit");
						}
						
						disconnectSubmit.setNext(disconnectEvent.getNext());
						
						disconnectEvent.setSubmitObject(disconnectSubmit);
						// The event is linked back to this record before it generates.
						disconnectEvent.setRecord(this);						
					}
																														
				}
				
				event.generate(generator);
				
			}
		}
		
		generator.recordEnd(this);	
		
		// Cleanup runs after recordEnd. The event collection is then cleared in place and dropped,
		// which also empties the list the caller passed in, so a Record generates its events only
		// once.
		cleanup();
		
		if (events != null) {
			events.clear();
			events = null;
		}
	}
	/**
	 * Get the beep field. See Attribute beep.
	 * @return The beep flag
	 */
	public boolean isBeep() {
		return this.beep;
	}
	/**
	 * Get the dtmfTerm field. See Attribute dtfmTerm
	 * @return The dtfmTerm flag.
	 */
	public boolean isDtfmTerm() {
		return dtfmTerm;
	}
	/**
	 * Get the maxTime field. See Attribute maxtime
	 * @return The maxTime string.
	 */
	public String getMaxtime() {
		return maxtime;
	}
	/**
	 * 
	 * @return The modal flag.
	 */
	public boolean isModal() {
		return modal;
	}
	/**
	 * 
	 * @return The type string.
	 */
	public String getType() {
		return type;
	}
	
	public String getMode() {
		return mode;
	}
	
	public String getFinalSilence() {
		return finalSilence;
	}
	/**
	 * Get the collection of subordinate events.
	 * @return The collection of events.
	 */
	public Collection getEvents() {
		return events;
	}
	/**
	 * 
	 * @param events The events.
	 */
	public void setEvents(Collection events) {
		this.events = events;
	}
	
	/**
	 * Set the beep field as defined in the DD.
	 * 
	 * @param beep flag of whether to play a beep on recording start.
	 */
	public void setBeep( boolean beep ) {
		this.beep = beep;
	}
	
	/**
	 * Set the DTMF terminated flag, as defined in the DD.
	 * 
	 * @param dtfmTerm flag of whether the recording should be terminated by DTMF input
	 */
	public void setDtfmTerm( boolean dtfmTerm ) {
		this.dtfmTerm = dtfmTerm;
	}
	
	/**
	 * Set the final silence, as defined in the DD.
	 * 
	 * @param finalSilence The final silence.
	 */
	public void setFinalSilence( String finalSilence ) {
		this.finalSilence = finalSilence;
	}
	
	/**
	 * Set the maximum record time, as defined in the DD.
	 * 
	 * @param maxtime The maximum record time.
	 */
	public void setMaxtime( String maxtime ) {
		this.maxtime = maxtime;
	}
	
	/**
	 * Set the modal flag, as defined in the DD.
	 * 
	 * @param modal The modal flag.
	 */
	public void setModal( boolean modal ) {
		this.modal = modal;
	}
	
	/**
	 * Set the recording type, as one of the defined type above.
	 * 
	 * @param type The recording type.
	 */
	public void setType( String type ) {
		this.type = type;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
	
	
}
