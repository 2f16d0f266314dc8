package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.AttachmentFinder;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.ArrayList;

/**
 * An email message with a subject, a body that may refer to variables,
 * and a list of attachments.
 */
public class Email extends Message implements IGenerator{

	private String subject; // subject for email
	private String body; // message body (simple word(s), expression or simple text)
	public enum AttachmentType{INTERNAL, EXTERNAL, VARIABLE}; // attachment type
	public class EmailAttachment {
		String URL;
		AttachmentType type;
		String contentId;
		/** 
		 * @param URL of attachment: SageVariable or File or external attachment
		 * @param type is the one of enum values {@link AttachmentType}
		 */
		public EmailAttachment(String URL, AttachmentType type){
			this.URL=URL;
			this.type=type;
		}
		public EmailAttachment(String URL, AttachmentType type, String contentId){
			this(URL,type);
			this.contentId = contentId;
		}
		public void setType(AttachmentType type) {
			this.type=type;
		}

		public void setURL(String URL) {
			this.URL=URL;
		}

		public AttachmentType getType() {
			return type;
		}
		/**
		 * Retrive URL on for email Attachment as string
		 * Cases are
		 * 1) URL from file then set url to the deployed file URL
		 * 2) URL from variable then resolved the variable and set
		 * 3) Return URL if EXTERNAL
		 * A content id, if set, is appended to a non-empty URL.
		 * @param mySession, current session
		 * @return full URL path for the Email Attachment 
		 */
		public String getURL(SCESession mySession) {
		
			String url = URL;
			
			// An INTERNAL URL is a resource name. It is resolved for the session language and
			// replaced by the deployed file URL. A resolve failure is raised with the raw URL in
			// the message.
			if(type.equals(AttachmentType.INTERNAL)) {
				
				String name;
				try {
					name = 
						AttachmentFinder.getAttachmentFinder(
								mySession.getCurrentLanguage()).resolveResourceName(url);
				} catch(Exception e) {
					throw new SCERuntimeException("Error resolving attachment file:" + URL, e); //$NON-NLS-1$
				}
			
				url = mySession.getFileURL(name).toString();
			} else {
				// For VARIABLE, the URL holds a variable name and is replaced by that variable's
				// string value. A null or empty name is passed through. An EXTERNAL URL is
				// returned as given.
				if(type.equals(AttachmentType.VARIABLE) && url != null && !url.isEmpty()){
					url = mySession.getVariableField(new VariableName(url)).getStringValue();	
				}
			}
			
			// The content id is appended only when both the URL and the id are non-empty. For
			// example, "a.pdf" with id "logo" gives "a.pdf?Content-ID:logo".
			if(url != null && url.length() > 0 && getContentId() != null && getContentId().length() > 0){
				url = url + "?Content-ID:"+getContentId();
			}
			return url;
		}
		public String getContentId() {
			return contentId;
		}
		public void setContentId(String contentId) {
			this.contentId = contentId;
		}

	}

	private ArrayList<EmailAttachment> attachments;
	
	/**
	 * No argument constructor
	 */
	public Email () {
		super();
		// The list starts empty, so adding and reading never see null.
		attachments = new ArrayList<EmailAttachment> (); 
	}
	
	/**
	 * Returns subject for email
	 * @return email subject
	 */
	public final String getEmailSubject() {
		return subject;
	}

	/**
	 * get full email argument, parse through body for sagevariables and replace those 
	 * sage variable with actual variable value.
	 * @return full colleted email body
	 */
	public final String getEmailBody() {
		// get email text and fill in the variables it refers to
		StringBuilder sb = new StringBuilder(new StringBuilder(body));		
		// The body must be set first, because a null body throws NullPointerException. Filling
		// works on a new builder, so the stored body keeps its variable references.
		sb = fillInMessageBodyVariables(sb);
		
		return sb.toString(); 
	}

	/**
	 * Return array of attachments, attachment can be external or internal file or
	 * reference to a variable
	 * @return Array of attachment
	 */
	 public final ArrayList<EmailAttachment> getEmailAttachments() {
		 // This is the live list, so changes made by callers change this email's attachments.
		 return attachments;
	 }
	 
	/**
	 * Set subject for email
	 * @param emailSubject Subject 
	 */
	public final void setEmailSubject(String emailSubject) {
		this.subject = emailSubject;
	}

	/**
	 * set email text as body for email
	 * @param emailbody message text to be added to body
	 */
	public final void setEmailBody(String emailbody) {
		this.body = emailbody;
	}
	
	/**
	 * set email attachments
	 * @param attachment attachment File
	 */
	public final void addEmailAttachment(EmailAttachment attachment) {
		attachments.add(attachment);
	}

	 public void updateEmail(SCESession mySession) {
		 
	}

	 public void generate(IOutputGenerator generator) {
	}
}
