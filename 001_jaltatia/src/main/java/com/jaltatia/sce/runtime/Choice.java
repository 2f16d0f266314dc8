package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collection;

/**
 * Class representing InputCommon choice element.
 */

public class Choice extends InputCommon implements IGenerator {
	private String dtmf;

	private String accept;

	private String next; 

	private boolean enabled;

	private boolean dtmfIsConst;

	private String icon;

	private String description;

    private int id;

	/**
	 * Create a new choice whose dtmf string is a literal constant.
	 * 
	 * @param name
	 *            Choice's name.
	 * @param dtmf
	 *            DTMF activation string.
	 * @param accept
	 *            Enumeration of how and when this choice's activation.
	 * @param next
	 *            Next server-side servlet after filling a field.
	 * @param grammarInfos
	 *            grammars of this choice
	 * @param enabled
	 *            when true generating, else don't generate
	 */
	public Choice(String name, String dtmf, String accept, String next,
			Collection grammarInfos, boolean enabled) {
		// This form always treats the dtmf string as a literal constant.
		this(name, dtmf, true, accept, next, grammarInfos, enabled);
	}

	/**
	 * Create a new choice.
	 * 
	 * @param name
	 *            Choice's name.
	 * @param dtmf
	 *            DTMF activation string.
	 * @param dtmfIsConst
	 *            Indicates whether or not the <code>dtmf</code> string is a
	 *            literal constant
	 * @param accept
	 *            Enumeration of how and when this choice's activation.
	 * @param next
	 *            Next server-side servlet after filling a field.
	 * @param grammarInfos
	 *            grammars of this choice
	 * @param enabled
	 *            when true generating, else don't generate
	 */
	public Choice(String name, String dtmf, boolean dtmfIsConst, String accept, String next,
			Collection grammarInfos, boolean enabled) {
		super(name, grammarInfos, null);
        this.enabled = enabled;
		this.dtmf = dtmf;
		this.dtmfIsConst = dtmfIsConst;
		this.accept = accept;
		this.next = next;
        // The id stays at -1 until setId assigns one.
        this.id = -1;
	}

	/**
	 * Create a choice with a description and an icon, without grammars.
	 */
	public Choice(final String name,final String description,final String icon,final String next){
		// This form leaves dtmf and accept null, enabled false and id 0. generate therefore emits
		// nothing until setEnabled(true) is called.
		super(name,null,null);
		this.description = description;
		this.icon = icon;
		this.next = next;
	}

	@Override
	public void generate(IOutputGenerator generator) {
        // A disabled choice emits nothing, not even its grammars.
        if (enabled) {
            generator.choiceBegin(this);
            genGrammars(generator);
            generator.choiceEnd(this);
		}
	}

	/**
	 * Loads the defined grammars.
	 * 
	 * @param mySession
	 *            the applications session
	 */
	public void loadGrammar(SCESession mySession) {
		loadGrammars(mySession);
	}

	/** Release resources on destruction. */
	@Override
	public void cleanup() {
		// Clears this class's strings before the superclass cleanup. Icon, description and id are
		// left unchanged.
		name = null;
		dtmf = null;
		accept = null;
		next = null;
		super.cleanup();
	}

	/**
	 * Getter method for accessor function 'enabled'.
	 * 
	 * @return Current value of property 'enabled'.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Setter method for accessor function 'enabled'.
	 * 
	 * @param enabled
	 *            New value for property 'enabled'.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Getter method for accessor function 'accept'.
	 * 
	 * @return Current value of property 'accept'.
	 */
	public String getAccept() {
		return accept;
	}

	/**
	 * Getter method for accessor function 'dtmf'.
	 * 
	 * @return Current value of property 'dtmf'.
	 */
	public String getDtmf() {
		return dtmf;
	}

	/**
	 * Setter method for accessor function 'dtmf'. Defaults the constant flag to
	 * true.
	 * 
	 * @param dtmf
	 *            New value for property 'dtmf'.
	 */
	public void setDtmf(String dtmf) {
		// Calling this resets the constant flag to true, even if it was false before.
		setDtmf(dtmf, true);
	}

	/**
	 * Setter method for accessor function 'dtmf'.
	 * 
	 * @param dtmf
	 *            New value for property 'dtmf'.
	 * @param isConstant
	 *            Indicates whether the dtmf string is a constant literal
	 */
	public void setDtmf(String dtmf, boolean isConstant) {
		this.dtmf = dtmf;
		dtmfIsConst = isConstant;
	}

	/**
	 * Returns true if the dtmf string is a literal constant.
	 * 
	 * @return the dtmfIsConst literal attribute
	 */
	public boolean isDtmfConstant() {
		return dtmfIsConst;
	}

	/**
	 * Getter method for accessor function 'next'.
	 * 
	 * @return Current value of property 'next'.
	 */
	public String getNext() {
		return next;
	}

	/**
	 * Setter method for accessor function 'accept'.
	 * 
	 * @param accept
	 *            New value for property 'accept'.
	 */
	public void setAccept(String accept) {
		this.accept = accept;
	}

	/**
	 * Setter method for accessor function 'next'.
	 * 
	 * @param next
	 *            New value for property 'next'.
	 */
	public void setNext(String next) {
		this.next = next;
	}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}
}
