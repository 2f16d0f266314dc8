package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The submission to the next servlet at the end of a document: the target,
 * the method, the encoding and the list of posted names.
 */
public class Submit implements IGenerator, Cloneable {

	/** The session values posted by the browser when an application starts */
	public static final Collection<SessionVarField> sessionVarFields = Collections.unmodifiableList(Arrays.asList(
			new SessionVarField("session___ani", "ANI", "session.connection.remote.uri",
					"session.telephone.ani", "'0000'", "session.connection.remote.uri", "session.connection.remote.uri"),
			new SessionVarField("session___dnis", "DNIS", "session.connection.local.uri",
					"session.telephone.dnis", "'0000'", "session.connection.local.uri", "session.connection.local.uri"),
			new SessionVarField("session___aai", "AAI", "session.connection.aai",
					"session.telephone.uui", "''", "session.connection.aai", "session.connection.aai"),
			new SessionVarField("session___uui", "UUI", "session.connection.uui",
					"session.telephone.uui", "''", "''", "''"),
			new SessionVarField("session___protocolname", "Protocol Name", "session.connection.protocol.name",
					"'ISDN'", "'SIP'", "session.connection.protocol.name", "session.connection.protocol.name"),
			new SessionVarField("session___protocolversion", "Protocol Version", "session.connection.protocol.version",
					"''", "'2.0'", "session.connection.protocol.version", "session.connection.protocol.version"),
			new SessionVarField("session___calltag", "Call Tag", "session.avaya.ucid",
					"''", "''", "''", "''"),
			new SessionVarField("session___channel", "Channel", "session.connection.channel",
					"''", "'0'", "''", "''"),
			new SessionVarField("session___sharedmode", "Shared Mode", "session.avaya.sharedmode",
					"''", "''", "''", "''"),
			new SessionVarField("session___conversefirst", "Converse First", "session.avaya.converse.first",
					"''", "''", "''", "''"),
			new SessionVarField("session___conversesecond", "Converse Second", "session.avaya.converse.second",
					"''", "''", "''", "''"),
			new SessionVarField("session___vpconverseondata", "Converse On Data", "session.avaya.converse.data",
					"''", "''", "''", "''")));

	private String next;
	private boolean post;
	private String encodingType = "application/x-www-form-urlencoded";
	private String submitName;
	private ArrayList<String> submitList = new ArrayList<String>();

	/**
	 * @param next the servlet to submit to
	 */
	public Submit(String next) {
		this.next = next;
	}

	/**
	 * @return the servlet to submit to
	 */
	public String getNext() {
		return next;
	}

	/**
	 * @param next the servlet to submit to
	 */
	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * @param post true for method post, false for get
	 */
	public void setPost(boolean post) {
		this.post = post;
	}

	/**
	 * @return true for method post, false for get
	 */
	public boolean isPost() {
		return post;
	}

	/**
	 * @param encodingType the enctype of the submission
	 */
	public void setEncodingType(String encodingType) {
		this.encodingType = encodingType;
	}

	/**
	 * @return the enctype of the submission
	 */
	public String getEncodingType() {
		return encodingType;
	}

	/**
	 * Adds a name to the posted names, once.
	 *
	 * @param name the posted name (e.g. <code>Field___value</code>)
	 */
	public void addToSubmitList(String name) {
		if (!submitList.contains(name)) {
			submitList.add(name);
		}
	}

	/**
	 * @param submitName the name prefix of the submitting element
	 */
	public void setSubmitName(String submitName) {
		this.submitName = submitName;
	}

	/**
	 * @return the name prefix of the submitting element
	 */
	public String getSubmitName() {
		return submitName;
	}

	/**
	 * Renders the submission with the list of posted names.
	 */
	@Override
	public void generate(IOutputGenerator generator) {
		generator.submitBegin(this, submitList);
		generator.submitEnd(this);
	}

	/**
	 * A copy with its own list of posted names.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object clone() throws CloneNotSupportedException {
		Submit copy = (Submit) super.clone();
		copy.submitList = (ArrayList<String>) submitList.clone();
		return copy;
	}
}
