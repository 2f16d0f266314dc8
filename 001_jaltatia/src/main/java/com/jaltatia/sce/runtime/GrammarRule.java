/*
 * Builds one private SRGS rule whose <one-of> lists the rendered GrammarItems. When a repeat count
 * is set, it adds an outer rule that references that list through a repeating item. The
 * constructors and setId check rule ids against a table of reserved words. setCompatibility and
 * setMode copy their values onto the items held at that moment, so items added later keep their
 * own defaults. toString builds the markup, and compatibility sets the tag syntax used to reset
 * and add up results.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.ArrayList;
import java.util.HashMap;

public class GrammarRule implements IGrammarRule {
    /**
     * Items are rendered in insertion order.
     */
    ArrayList<GrammarItem> items;
    String id = null;
    /**
     * "-1", the same as GrammarItem.REPEAT_NONE, means no wrapping rule.
     */
    String repeat = "-1";
    String compatibility = "SRGS-Literals";
    /**
     * Stored and passed on to items; the rule's own markup does not depend on it.
     */
    String mode= "voice";

    /**
     * These ids are rejected by the constructors and setId, and matching is exact.
     */
    private static final String [] NAMES = 
    {
        "abstract", "continue", "for", "new", "switch",
        "assert", "default", "goto", "package", "synchronized",
        "boolean", "do", "if", "private", "this ",
        "break", "double", "implements", "protected", "throw ",
        "byte", "else", "import", "public", "throws",
        "case", "enum", "instanceof", "return", "transient",
        "catch", "extends", "export", "int", "short",
        "try", "char", "final", "interface", "static",
        "void", "class", "finally", "long", "strictfp",
        "volatile", "const", "float", "native", "super",
        "while", "var", "true", "false", "function",
        "import", "in", "with", "null"
    };
    
    /**
     * Filled once from NAMES, so the id check is a single map lookup; a null id finds no entry and
     * is accepted.
     */
    private static final HashMap<String,String>  NAMES_TABLE = new HashMap<String,String>();
    
    static
    {
        for(String reserved:NAMES)
        {
            NAMES_TABLE.put(reserved, reserved);        
        }

    }
    public GrammarRule() {
        items = new ArrayList<GrammarItem>();
        // The id is "rule" plus a random number from 0 to 9999999, and it is not checked against
        // NAMES.
        id="rule"+(int)(Math.random()*10000000);
        
    }
    public GrammarRule(String id) {
        items = new ArrayList<GrammarItem>();
        if(NAMES_TABLE.get(id)!=null)
        {
            throw new SCERuntimeException("Invalid grammar slot name");
        }
        this.id = id;
        
    }
    /**
     * repeat is not validated here; toString copies it as given into the repeat attribute.
     */
    public GrammarRule(String id, String repeat) {
        items = new ArrayList<GrammarItem>();
        if(NAMES_TABLE.get(id)!=null)
        {
            throw new SCERuntimeException("Invalid grammar slot name");
        }
        this.id = id;
        this.repeat = repeat;
    }

    public void add(GrammarItem item) { items.add(item); }
    /**
     * Emits the tag that resets the result accumulator at the start of a rule; SRGS-Literals needs
     * none.
     */
    private void appendTagInit(StringBuffer sb)
    {
    	if(compatibility.equals("Nuance OSR"))
        {
    		sb.append("<tag>atag=''</tag>");
        }
    	if(compatibility.equals("SRGS-SISR"))
        {
    		sb.append("<tag>out='';</tag>");
        }
    	if(compatibility.equals("IBM"))
        {
    		sb.append("<tag>$=''</tag>");
        }
    	if(compatibility.equals("SRGS-Literals"))
        {
        
        }
    }
    /**
     * Emits one item that references rule id with the configured repeat and, except for
     * SRGS-Literals, adds that rule's result to the accumulator; an unknown compatibility emits
     * nothing.
     */
    private void appendTagConcatenate(StringBuffer sb, String id)
    {
    	
    	if(compatibility.equals("Nuance OSR"))
        {
    		sb.append("<item repeat=\"" + repeat + "\"><ruleref uri=\"#" + id + "\"/><tag>atag+=" + id + ".atag</tag></item>");
        }
    	if(compatibility.equals("SRGS-SISR"))
        {
    		sb.append("<item repeat=\"" + repeat + "\"><ruleref uri=\"#" + id + "\"/><tag>out+=rules." + id + "</tag></item>");
        }
    	if(compatibility.equals("IBM"))
        {
    		sb.append("<item repeat=\"" + repeat + "\"><ruleref uri=\"#" + id + "\"/><tag>$+=$" + id + "</tag></item>");
        }
    	if(compatibility.equals("SRGS-Literals"))
        {
    		sb.append("<item><item repeat=\"" + repeat + "\"><ruleref uri=\"#" + id + "\"/></item></item>");
        }
    }
    /**
     * With id color, repeat 1-3 and SRGS-SISR, the output is rule color, holding out=''; and a
     * repeated ruleref to #colorrepeat. It is followed by rule colorrepeat, holding out=''; and
     * the one-of of items. direction is passed to each item's toString.
     */
    public String toString(int direction) {
        
        StringBuffer sb = new StringBuffer();
        String id1 = getId();
        // An empty repeat is treated like "-1" and produces a single rule.
        if (!repeat.equals(GrammarItem.REPEAT_NONE)&& repeat.length()>0) {
            
        	sb.append("<rule id=\"" + id1 + "\" scope=\"private\">");
        	appendTagInit(sb);
            // wrap the item rule, renamed with a "repeat" suffix, in a repeating reference
            id1 = id1 + "repeat";
            appendTagConcatenate(sb,id1);
            sb.append("</rule>");
        }
        sb.append("<rule id=\"" + id1 + "\" scope=\"private\">");
        appendTagInit(sb);
        sb.append("<one-of>");
        for (int i = 0; i < items.size(); i++) {
            GrammarItem item = items.get(i);
            sb.append(item.toString(direction));
        }
        sb.append("</one-of>");
        sb.append("</rule>");
        return sb.toString();
    }
	public void setCompatibility(String value) {
		this.compatibility = value;
		for (int i = 0; i < items.size(); i++)
		{
			GrammarItem item = items.get(i);
			item.setCompatibility(value);
		}
	}
	public void setMode(String string) {
		this.mode = string;
		for (int i = 0; i < items.size(); i++)
		{
			GrammarItem item = items.get(i);
			item.setMode(string);
		}
		
	}
	public String getCompatibility() {
		return compatibility;
	}
	public String getMode() {
		return mode;
	}

    /**
     * Throws SCERuntimeException for a reserved word and leaves the old id in place.
     */
    public void setId(String id) {
        if(NAMES_TABLE.get(id)!=null)
        {
            throw new SCERuntimeException("Invalid grammar slot name");
        }
        this.id = id;
    }
    public String getId() {
        return id;
    }
}
