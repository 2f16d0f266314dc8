package com.jaltatia.sce.runtime;

import java.util.Collection;

/**
 * The Goto class encapsulates the &lt;goto> behavior that allows the developer 
 * to navigate to another document.
 */
public class Goto extends Action {
	private String next;
	private boolean enabled;
	private String name;
    /**
     * This is null unless passed to a five-argument constructor or to setExpressionList. Null
     * means no capture expressions are emitted.
     */
    private Collection<CaptureExpression> expressionList;
    
	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param count the count for this &lt;goto> element
	 * @param enabled the flag which is used to enable/disable this &lt;goto> element
	 * @param name the name of the &lt;goto> element
	 * @param expressionList the expressions generated before the &lt;goto> element
	 */
	public Goto(String next, int count, boolean enabled, String name, Collection<CaptureExpression> expressionList) {
		// Numeric-count constructors pass no count name. countName constructors pass -1 as the
		// count.
		super(count, null);
		this.next = next;
		this.enabled = enabled;
		this.name = name;
		this.expressionList = expressionList;
	}
	
	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param count the count for this &lt;goto> element
	 * @param enabled the flag which is used to enable/disable this &lt;goto> element
	 * @param name the name of the &lt;goto> element
	 */
	public Goto(String next, int count, boolean enabled,String name) {
		super(count, null);
		this.next = next;
		this.enabled = enabled;
		this.name = name;
		this.expressionList = null;
	}

	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param count the count for this &lt;goto> element
	 * @param enabled the flag which is used to enable/disable this &lt;goto> element
	 */
	public Goto(String next, int count, boolean enabled) {
		super(count, null);
		this.next = next;
		this.enabled = enabled;
		this.name = null;
	}

	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param count the count for this &lt;goto> element
	 * @param name the name of the &lt;goto> element
	 */
	public Goto(String next, int count, String name) {
		super(count, null);
		this.next = next;
		// Constructors without an enabled argument create an enabled goto.
		this.enabled = true;
		this.name = name;
	}

	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param count the count for this &lt;goto> element
	 */
	public Goto(String next, int count) {
		super(count, null);
		this.next = next;
		this.enabled = true;
		this.name = null;
	}
	
	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param countName the count name for this &lt;goto> element
	 * @param enabled the flag which is used to enable/disable this &lt;goto> element
	 * @param name the name of the &lt;goto> element
	 * @param expressionList the expressions generated before the &lt;goto> element
	 */
	public Goto(String next, String countName, boolean enabled,String name, Collection<CaptureExpression> expressionList) {
		// A count of -1 goes with a named count, as in every countName constructor.
		super(-1, countName);
		this.next = next;
		this.enabled = enabled;
		this.name = name;
		this.expressionList = expressionList;
	}

	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param countName the count name for this &lt;goto> element
	 * @param enabled the flag which is used to enable/disable this &lt;goto> element
	 * @param name the name of the &lt;goto> element
	 */
	public Goto(String next, String countName, boolean enabled,String name) {
		super(-1, countName);
		this.next = next;
		this.enabled = enabled;
		this.name = name;
	}

	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param countName the count name for this &lt;goto> element
	 * @param enabled the flag which is used to enable/disable this &lt;goto> element
	 */
	public Goto(String next, String countName, boolean enabled) {
		super(-1, countName);
		this.next = next;
		this.enabled = enabled;
		this.name = null;
	}

	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param countName the count name for this &lt;goto> element
	 * @param name the name of the &lt;goto> element
	 */
	public Goto(String next, String countName, String name) {
		super(-1, countName);
		this.next = next;
		this.enabled = true;
		this.name = name;
	}

	/**
	 * Construct a Goto Object.
	 * @param next the document URI which will be opened
	 * @param countName the count name for this &lt;goto> element
	 */
	public Goto(String next, String countName) {
		super(-1, countName);
		this.next = next;
		this.enabled = true;
		this.name = null;
	}

	/**
	 * The method responsible for generating &lt;goto> elements in the 
	 * VXML document.
	 * @param generator the output generator object responsible for generating the &lt;goto> elements.
	 */
	@Override
	public void generate(IOutputGenerator generator) {
		// A disabled goto emits nothing, not even its capture expressions.
		if (enabled == false) {
			return;
		}
        // Expressions are emitted before the goto element, in collection order.
        if(expressionList != null){
            for(CaptureExpression expression : expressionList){
                expression.generate(generator);
            }
        }
		// If it's enabled, generate the goto
		generator.gotoBegin(this);
		generator.gotoEnd(this);
	}

	/**
	 * Get the value of the enabled flag.
	 * @return the boolean representing the enabled flag of the &lt;goto> element.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Get the value of the URI that is going to be used in next attribute
	 * of the &lt;goto> element.
	 * @return the value of the 'next' attribute for the &lt;goto> element.
	 */
	public String getNext() {
		return next;
	}

	/**
	 * Set the flag representing the enabled status of the &lt;goto> element.
	 * @param value the boolean value representing the enabled status.
	 */
	public void setEnabled(boolean value) {
		// This takes effect at the next generate. False suppresses the capture expressions too.
		enabled = value;
	}

	/**
	 * Get the name of the &lt;goto> element.
	 * @return the name of the &lt;goto> element.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the &lt;goto> element.
	 * @param value the name of the &lt;goto> element.
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Set the next URI for this &lt;goto> element.
	 * @param value the next URI
	 */
	public void setNext(String value) {
		this.next = value;
	}

    /**
     * Returns the stored collection itself, not a copy.
     */
    public Collection<CaptureExpression> getExpressionList() {
        return expressionList;
    }

    /**
     * Passing null turns off expression output in generate.
     */
    public void setExpressionList(Collection<CaptureExpression> expressionList) {
        this.expressionList = expressionList;
    }
}
