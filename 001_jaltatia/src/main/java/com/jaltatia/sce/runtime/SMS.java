package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * An SMS
 */
@SuppressWarnings("serial")
public class SMS extends Message implements IGenerator {
    

	// SMS message text has the following format:
    // "{{4}}Hello, the temperature is {{2}}{{1}}."
	// "{{<index>}}" is a message body variable reference,
	// and the <index> is the order of the variable inside the message body variable list.  The index starts from 1.
    // There can be spaces in {{}}.
    // For example: {{ 1}}, {{1 }}, and {{ 1 }} are all valid varialbe reference in state body.

	private String message;


	/**
	 * This method filled in the variables in the message body and returned it.
	 * @return the message with its body variables filled in
	 */
	public final java.lang.String getSMSMessage() {
		// setSMSMessage must be called first. The text is copied, so filling in the variables
		// never alters the stored template.
		StringBuilder sb = new StringBuilder(new StringBuilder( message ));
		sb = fillInMessageBodyVariables(sb);
		return sb.toString();
	}

	/**
	 * Sets the message text of the SMS.
	 */
	public final void setSMSMessage ( java.lang.String smsMessage )
	{
		this.message = smsMessage;
	}
	
    /**
	 * @param generator
	 */
	public void generate (IOutputGenerator generator)
	{
	}
    

	/**
	 * SMSInfo calls this after loading the message; it does nothing here.
	 */
	public void updateSMS (SCESession session)
	{
	}

}
