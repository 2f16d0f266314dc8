/*
 * Holds a reference from one grammar rule to another rule or to an external grammar, plus its
 * mode, compatibility, slot name and id, and renders it as an SRGS ruleref element.
 */
package com.jaltatia.sce.runtime;

public class ReferenceRule implements IGrammarRule {
	
	private String compatibility = "SRGS-Literals";
	private String mode = "voice";
	private IGrammarRule rule;
	private String uri;
	private String mediaType;
	private String id;
	private String slotName;
	
	public ReferenceRule(String uri, String mediatype, String slotName, String id) {
		this.uri = uri;
		this.mediaType = mediatype;
		this.id = id;
		this.slotName = slotName;
	}
	
	public void setCompatibility(String compatibility) {
		this.compatibility = compatibility;
	}

	public String toString(int indent) {
		
		// A linked rule takes precedence over the uri and is referenced locally by its id after
		// '#'.
		if (rule != null) {
			return "<ruleref uri=\"#" + rule.getId() + "\" />";
		} else if (uri != null) {
			// The type attribute is added only when a media type was given; a uri "g.grxml" with a
			// null media type yields <ruleref uri="g.grxml" />.
			if (mediaType != null) {
				return "<ruleref uri=\"" + uri + "\" type=\"" + mediaType + "\"/>";
			} else {
				return "<ruleref uri=\"" + uri + "\" />";
			}
		} else {
			// With neither a rule nor a uri, nothing is emitted.
			return "";
		}	
		
	}
	
	public void setMode(String mode) {
		
		this.mode = mode;
	
	}

	public String getCompatibility() {
		return compatibility;
	}

	public String getMode() {
		return mode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getSlotName() {
		return this.slotName;
	}
	
	public void setSlotName(String slotName){
		this.slotName = slotName;
	}
}
