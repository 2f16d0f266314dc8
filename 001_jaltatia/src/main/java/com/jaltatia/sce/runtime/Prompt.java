package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.Utils;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a SCEWB Prompt object
 */
public abstract class Prompt implements IGenerator,IRuntimePrompt {
	/**
	 * Order attribute value denoting that only the first level should be spoken.
	 */
	public static final int FIRST = 1;
    
	/**
	 * Order attribute value denoting that the levels should be spoken randomly.
	 */
	public static final int RANDOM = 2;
    
	/**
	 * Order attribute value denoting that the levels should be spoken sequentially. 
	 */
	public static final int SEQUENTIAL = 3;
    
	/**
	 * Order attribute value denoting that the levels should be spoken in a standard fashion.
	 */
	public static final int STANDARD = 4;
    
	/**
	 * One of FIRST, RANDOM, SEQUENTIAL or STANDARD. Any other value takes the STANDARD path in
	 * generate.
	 */
	int order;
	String barginType;
	String name;
	String treatAsReply;
	SCESession mySession;
	boolean enabled;
	boolean formPrompt;
    /**
     * Keys always equal the stored PromptLevel's own count, because every insertion uses the same
     * int for both.
     */
    HashMap<Integer, PromptLevel> levels; // level count -> PromptLevel
    /**
     * Empty means no language. add() pushes the language onto an element only when it is
     * non-empty, and only at the time the element is added.
     */
    String language = ""; //unique language specifier

	public Prompt() {
		this.order = STANDARD;
		this.barginType = "speech";
		this.treatAsReply = "false";
		this.levels = new HashMap<Integer, PromptLevel>();
		this.name = Utils.getDefaultName(this); 
		this.mySession = null;
		this.enabled = true;
		this.formPrompt = false;
	}
    
	/**
	 * Hook to update this Prompt before it is generated. The base implementation does nothing.
	 * This method is for internal use in SCEWB generated applications.
	 *
	 * @param mySession The SCESession instance corresponding to this Prompt instance.
	 */
	public void updatePrompt(SCESession mySession)
	{
	}

	/**
	 * Generate this Prompt to the specified IOutputGenerator.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param gen The IOutputGenerator instance to handle the actual generation of the corresponding native types.
	 */
	public final void generate(IOutputGenerator gen) {
		// A disabled prompt produces no generator calls at all.
		if (!enabled)
			return;

		// If this is a form prompt and the order is not
		// randomized then ignore the order.
		if (formPrompt && order != RANDOM) {
			// This overwrites the order field itself, so the prompt stays FIRST even if formPrompt
			// is later cleared.
			order = FIRST;
		}

		// RANDOM hands the whole prompt to the generator in one call. The per-level loop below is
		// skipped.
		if (getOrder() == RANDOM) {
			gen.promptRandomize(this);
			return;
		}

        Collection<Integer> counts = this.getLevelNumbers();
        // iteration is the 1-based position in ascending level order, independent of the level
        // numbers themselves.
        int iteration = 1;
        
        for (Iterator<Integer> iter = counts.iterator(); iter.hasNext();) {
            Integer count = iter.next();
            boolean doGenerate = true;
        	// FIRST emits only the lowest level and reports it as position 1. For example, levels
        	// 2 and 5 give a single begin/middle/end with level 1.
        	if (getOrder() == Prompt.FIRST && iteration > 1)
        		doGenerate = false;
        	boolean isSingle;
        	// With exactly one level, iteration is replaced by that level's count, so FIRST passes
        	// the real number: a lone level 3 is generated as 3, not 1.
        	if (counts.size() == 1) {
        		isSingle = true;
        		iteration = count.intValue();
        	}
        	else {
        		isSingle = false;
        	}
            if (doGenerate) {
	        	if (getOrder() == Prompt.FIRST) {
	    	        gen.promptBegin(this, iteration, isSingle);
	    	        gen.promptMiddle(this, iteration, isSingle, false);
	    	        gen.promptEnd(this, iteration, isSingle);
	        	}
	        	else if (getOrder() == Prompt.SEQUENTIAL) {
	        		// SEQUENTIAL passes both the position and the real count. Levels 1 and 3 give
	        		// (position 1, count 1), then (position 2, count 3).
	        		gen.promptBegin(this, iteration, false, count.intValue(), isSingle);
	        		gen.promptMiddle(this, count, isSingle, false);
	        		gen.promptEnd(this, count, isSingle);
	        	}
	        	else {
	        		// STANDARD uses the actual level number for every level.
	        		gen.promptBegin(this, count.intValue(), isSingle);
	        		gen.promptMiddle(this, count, isSingle, false);
	        		gen.promptEnd(this, count, isSingle);
	        	}
            }
            iteration++;
        }
    }

	/**
	 * Get the level numbers of all the levels in this Prompt.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @return The list of level numbers sorted in ascending order.
	 */
    public final Collection<Integer> getLevelNumbers() {
        // Built from each PromptLevel's getCount rather than from the map keys, then sorted
        // ascending. For example, levels 5, 1 and 3 give [1, 3, 5].
        ArrayList<Integer> theLevels = new ArrayList<Integer>();
        Set<Integer> set = levels.keySet();
        
        for (Iterator<Integer> it = set.iterator(); it.hasNext();) {
            Integer key = it.next(); 
            PromptLevel level = levels.get(key);
            theLevels.add(new Integer(level.getCount()));
        }   
               
        Collections.sort(theLevels, new Comparator<Integer>(){
            public int compare(Integer i1, Integer i2) 
			{
            	if (i1.intValue() > i2.intValue())
            		return 1;
            	else if (i1.intValue() == i2.intValue())
            		return 0;
            	else if (i1.intValue() < i2.intValue())
            		return -1;
            	return 0;
            }});
                
        return theLevels;        
    }
    
	/**
	 * Return the number of levels in the Prompt.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @return The number of levels in the Prompt.
	 */
    public final int getNumLevels() {
        return this.levels.size();
    }

	/**
	 * Returns the order attribute.
	 * 
	 * @return The Prompt order attribute.
	 */
	public final int getOrder() {
		return order;
	}

	/**
	 * Sets the order attribute to the designated value.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param order The Prompt order attribute.
	 */
	public final void setOrder(int order) {
		this.order = order;
	}
    
	/**
	 * Add the given PromptElement to the collection of elements for the given Prompt level. 
	 * If a PromptLevel with the given count does not exist, a new level is created and added to the Prompt. 
	 * The PromptElement instance is added to the level's collection of elements. 
	 * Elements are output in the order that they are added.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param countName The count of the level to contain the PromptElement instance.
	 * @param element The PromptElement instance to be added to the Prompt.
	 */
	public final void add(int countName, PromptElement element) {
        // Creates the level on first use. The element receives the session and language held now,
        // so setSession and setLanguage must come before add to reach it.
        Integer countObj = new Integer(countName);
        PromptLevel level = levels.get(countObj);
        if (level == null) {
            level = new PromptLevel(countName);
            levels.put(countObj, level);
        }
        element.setSession(mySession);
        if (language.length() > 0) {
            element.setLanguage(language);
        }
		level.add(element);
	}
    
	/**
	 * Add the given timeout to the Prompt level. 
	 * If a PromptLevel with the given count does not exist, a new level is created and added to the Prompt. 
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param levelName The count of the level.
	 * @param actualTimeout The timeout value when not using timeout variables.
	 */
    public final void setTimeout(int levelName, int actualTimeout) {
        Integer countObj = new Integer(levelName);
        PromptLevel level = levels.get(countObj);
        if (level == null) {
            level = new PromptLevel(levelName);
            levels.put(countObj, level);
        }
        level.setTimeout(actualTimeout);
    }
    
    
	/**
	 * Get the timeout value for this prompt level. 
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param levelName The count of the level.
	 * @return The timeout value.
	 */
    public final int getTimeout(int levelName) {
		// -1 means the level does not exist or its timeout variable could not be read as an
		// integer.
		int timeoutValue = -1;
        Integer countObj = new Integer(levelName);
        PromptLevel level = levels.get(countObj);
        if (level != null) {
            int constTimeout = level.getTimeout();
            String varTimeout = level.getTimeoutVariable();
            // A timeout variable overrides the constant. A missing value gives 0, "5000" gives
            // 5000, and "abc" or any failure during the lookup, including a null session, gives
            // -1.
            if (varTimeout != null) {
                try {
                	String value = getVariableValue (varTimeout);
                	if (value == null)
                		value = "0";
                    Integer tm = new Integer(value);
                    timeoutValue = tm.intValue();
                }
                catch (Exception e) {
                    timeoutValue = -1;
                }
            }
            else {
                timeoutValue = constTimeout;
            }
        }
        return timeoutValue;
    }
    
	/**
	 * Get the PromptElement instances of the level with the given count. 
	 * If no PromptElement instances for this level exist, null is returned.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param countName The count of the level that contains the PromptElement instances.
	 * @return The list of PromptElement instances for the given level. null if no PromptElements for the given level are found
	 */
	public final ArrayList<PromptElement> getElements(int countName) {
        Integer countObj = new Integer(countName);
        PromptLevel level = levels.get(countObj);
        // An unknown level gives null, not an empty list.
        if (level == null)
            return null;
        return level.getElements();
	}

	/**
	 * Checks if the "bargin" attribute is true for the given level. 
	 * Returns true if the "bargin" attribute is "true" for the given level. 
	 * Returns false if the "bargin" attribute is "false" for the given level. 
	 * Returns true if the level does not exist in this Prompt.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param countName The count of the level to be checked.
	 * @return true The "bargin" attribute is true.
	 * @return false The "bargin" attribute is not true.
	 */
	public final boolean isBargin(int countName) {
        Integer countObj = new Integer(countName);
        PromptLevel level = levels.get(countObj);
        // An unknown level counts as barge-in enabled.
        if (level == null)
            return true;
        return level.isBargin();
	}

	/**
	 * Returns the barginType attribute.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @return The Prompt barginType attribute.
	 */
	public final String getBarginType() {
		return barginType;
	}

	/**
	 * Returns the treatAsReply attribute.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @return The Prompt treatAsReply attribute.
	 */
	public final String getTreatAsReply() {
		return treatAsReply;
	}

	/**
	 * Returns the name of this Prompt class instance.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @return The Prompt name attribute.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the "bargin" for a specific Prompt level. The level "bargin" attribute can be set to true (speech bargin-in is enabled) or to false (speech bargin-in is not enabled).
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param levelName The count of the level to update.
	 * @param bargin The updated "bargin" value for the level.
	 */
	public final void setBargin(int levelName, boolean bargin) {
        // Setting bargin or a timeout on an unused count creates an empty level, which
        // getLevelNumbers and generate will then include.
        Integer countObj = new Integer(levelName);
        PromptLevel level = levels.get(countObj);
        if (level == null) {
            level = new PromptLevel(levelName);
            levels.put(countObj, level);
        }
        level.setBargin(bargin);
	}
    
    /**
	 * Sets the timeout variable for a specific Prompt level.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param levelName The count of the level to update.
	 * @param varName The name of the variable holding the timeout value.
	 */
    public final void setTimeoutVariable(int levelName, String varName) {
        Integer countObj = new Integer(levelName);
        PromptLevel level = levels.get(countObj);
        if (level == null) {
            level = new PromptLevel(levelName);
            levels.put(countObj, level);
        }
        level.setTimeoutVariable(varName);
    }

	/**
	 * Sets the barginType attribute to the designated value. 
	 * This attribute affects how an input object handles speech bargin-in.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param barginType The updated barginType value.
	 */
	public final void setBarginType(String barginType) {
		this.barginType = barginType;
	}

	/**
	 * Sets the treatAsReply attribute to the designated value. 
	 * This method is for internal use in SCEWB generated applications.	 
	 * @param treatAsReply The updated treatAsReply value.
	 */
	public final void setTreatAsReply(String treatAsReply) {
		this.treatAsReply = treatAsReply;
	}

	/**
	 * Sets the name of this Prompt.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param name The updated Prompt name.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the backpointer back to the session object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param mySession The updated backpointer to the SCESession instance.
	 */
	public final void setSession(SCESession mySession) {
		this.mySession = mySession;
	}
    
	/**
	 * Returns true if this Prompt is enabled. 
	 * This method is for internal use in SCEWB generated applications.	 
	 * @return true The enable attribute is true.
	 * @return false The enable attribute is not true.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the enable attribute to the designated value. 	 
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param enabled The updated enable attribute value.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final SCESession getSession() {
		return mySession;
	}
    
	boolean isFormPrompt() {
		return this.formPrompt;
	}

	void setFormPrompt(boolean formPrompt) {
		this.formPrompt = formPrompt;
	}
    
    /**
     * Returns null when the variable field does not exist. Requires the session to be set.
     */
    protected String getVariableValue (String varName) {
        IVariableField field = getSession().getVariableField(new VariableName(varName));
        return ((field != null) ? field.getStringValue() : null);
    }
    
    /**
     * Set the language for the Prompt. The specific language is optionally contiaining 
     * a specific voice identifier in the format language:voice. this is used for multi-lingual TTS. 
     * @param language The new Prompt language.
     */
    public final void setLanguage (String language) {
        // Only elements added after this call receive the new language. The value may take the
        // form language:voice.
        this.language = language;
    }

    /**
     * Get the language optionally voice identifier for the Prompt in the format language:voice
     * @return The language currently associated with the Prompt.
     */
    public final String getLanguage () {
        return this.language;
    }
}
