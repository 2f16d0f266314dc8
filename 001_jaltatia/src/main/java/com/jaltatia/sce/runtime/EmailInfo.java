package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.EmailFinder;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Email info is created and given to Email output
 * The Email is obtained using EmailInfo.getEmailObject()
 */
public class EmailInfo extends PromptElement implements IGenerator{
	private String email;
	private int emailType;
	
	static final boolean ENABLE_SANITY_CHECKS = true;
	public static final int EMAIL_ELEMENT = 1;
	public static final int EMAIL_VARIABLE = 2;
	
	public EmailInfo(int type, String email){
		super(13, email);
		this.email = email;
		this.emailType = type;
	}
	
	/**
	 * get email file name
	 * @return email filename
	 */
	public final String getEmailFilename(){
		return email;
	}
	
	/**
	 * get emailtype
	 * @return email type
	 */
	public final int getEmailType(){
		return emailType;
	}
	
	/**
	 * set email filename
	 * @param emailFilename email file name
	 */
	public final void setEmailFilename(String emailFilename){
		this.email = emailFilename;
	}
	
	/**
	 * set email type
	 * @param emailType email type
	 */
	public final void setEmailType(int emailType){
		this.emailType = emailType;
	}
	
	/**
	 * Load the Email object by type/filename and call Email.updateEmail(mySession)
	 * @return Email
	 */
	public Email getEmailObject(){
		String eName = getEmailFilename();
		// For EMAIL_VARIABLE, the stored name is a variable name, and its current value is the
		// email to load. Any other type uses the name as it is.
		if(emailType == EMAIL_VARIABLE){
			IVariableField var = mySession.getVariableField(new VariableName(eName));
			eName = var.getStringValue();
		}
		
		Email email;
		try {
			
			email = EmailFinder.load(eName,
					mySession.getCurrentLanguage(), 
					mySession);
			
		} catch(Exception e) { 
			// The message carries the resolved name, not the variable name.
			throw new SCERuntimeException("Error instantiating email:" + eName, e); //$NON-NLS-1$
		}
		
		// Every loaded email gets updateEmail with this session before it is returned.
		email.updateEmail(mySession);
		
		return email;
	}
	
	  public void generate(IOutputGenerator generator) {
		  generator.emailBegin(this);
	  }
}
