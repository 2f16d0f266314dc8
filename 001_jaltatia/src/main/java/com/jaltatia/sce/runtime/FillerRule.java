package com.jaltatia.sce.runtime;

/**
 * The implementation of IGrammarRule for the filler rule. This class represents
 * the functionality to generate a &lt;ruleref special="GARBAGE"> rule.
 */
public class FillerRule implements IGrammarRule {
    /**
     * Only an exact, case-sensitive match in toString changes the output. Any other value gives
     * GARBAGE.
     */
    private String compatibility = "SRGS-Literals";	
	/**
	 * The mode is stored only; toString does not consult it.
	 */
	private String mode = "voice";



    /**
     * Set the compatibility settings of this GrammarRule
     * @param compatibility the compatibility setting to be used for generating Filler rules
     */
    @Override
    public void setCompatibility(String compatibility) {
        this.compatibility = compatibility;
    }

	/**
	 * Return the string representation of the filler rule: a NULL special rule for
	 * "Nuance OSR" compatibility, otherwise a GARBAGE special rule.
	 */
	@Override
	public String toString(int id) {
	    // The id is unused. A null compatibility, set through setCompatibility, makes this throw
	    // NullPointerException.
	    if (compatibility.equals("Nuance OSR")) {
            return "<ruleref special=\"NULL\" />";            
        } else {
            return "<ruleref special=\"GARBAGE\" />";
        }
	}

	/**
	 * Filler rules have no id; the value is ignored.
	 */
	@Override
	public void setId(String id) {

	}

	/**
	 * Filler rules have no id.
	 */
	@Override
	public String getId() {
		return null;
	}
	
	/**
	 * Get the compatibility of the FillerRule.
	 */
	public String getCompatibility() {
		return compatibility;
	}

	
	/**
     * Get the mode of the GrammarRule.
     */
	public String getMode() {
		return mode;
	}

	/**
     * Set the mode of the GrammarRule.
     */
	@Override
	public void setMode(String mode) {
		this.mode = mode;
	}
}
