package com.jaltatia.sce.runtime;

import java.util.ArrayList;

/**
 * This class stores information about a prompt element.
 */
class PromptLevel {
	/**
	 * The count of the prompt from the DD. See <prompt count="N">
	 */
	int count;
	/**
	 * The elements making up this prompt.
	 */
	ArrayList<PromptElement> elements; 
	/**
	 * Associated timeout value.
	 */
	int timeout;
	/**
	 * Whether the prompt is barge-in enabled or not.
	 */
	boolean bargin;
	/**
	 * String version of timeout, if the expression is a variable.
	 */
	String timeoutVariable;
	/**
	 * Create a new PromptLevel object with the specified level.
	 * @param count The count attribute read from an XML file
	 *  (indicating that this prompt message for a state is to play when the state has been visited count number of times or more).
	 */
	PromptLevel(int count) {
		this.count = count;
		this.elements = new ArrayList<PromptElement>();
		// timeout stays -1 until setTimeout is called, and barge-in starts enabled.
		this.timeout = -1;
		this.bargin = true;
	}
	
	/**
	 * Add an element to this prompt level.
	 * @param element The given prompt element.
	 */
	void add(PromptElement element) {
		// Elements keep the order in which they were added.
		this.elements.add(element);
	}
	
	public int getCount() {
		return this.count;
	}

	/**
	 * Returns the live list, so changes made by callers alter this level.
	 */
	public ArrayList<PromptElement> getElements() {
		return elements;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public void setTimeoutVariable(String timeoutVariable) {
		this.timeoutVariable = timeoutVariable;
	}
	
	public String getTimeoutVariable() {
		return this.timeoutVariable;
	}
	
	public boolean isBargin() {
		return bargin;
	}

	public void setBargin(boolean bargin) {
		this.bargin = bargin;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setElements(ArrayList<PromptElement> elements) {
		this.elements = elements;
	}
}
