/*
 * Represents one alternative of a grammar rule and renders it as an SRGS <item> element. The
 * constructors check the repeat, repeat probability, weight and tag strings up front, with "-1"
 * meaning not set. The one-argument form checks nothing and reuses the value as the tag.
 * toString(int) cleans the value, writes attributes only for values that are set, and appends a
 * <tag> whose syntax follows compatibility. GrammarRule.setCompatibility and setMode pass their
 * values to the items the rule already holds.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.xml.XML;

public class GrammarItem {
    /**
     * These are sentinel values: "-1" leaves the matching attribute out of the output, and an
     * empty tag makes toString use the cleaned value as the tag text.
     */
    public static final String REPEAT_NONE= "-1";
    public static final String REPEAT_PROBABILITY_NONE= "-1";
    public static final String WEIGHT_NONE= "-1";
    public static final String TAG_NONE= "";
    
    String value;
    String tag;
    String repeat;
    String repeatProbability;
    String weight;
    /**
     * Chooses the tag syntax in toString; any value other than the four names handled there yields
     * an item with no tag.
     */
    String compatibility = "SRGS-Literals";
    /**
     * "text" (in any case) strips HTML and escapes for XML; every other mode goes through the
     * sanitizing branch instead.
     */
    String mode = "voice";
    
    /**
     * Lowercases the value in both branches. Outside text mode it passes the result to
     * IO.sanitizeString with "-" and then turns every dash, including any already in the value,
     * into a space. Exceptions are ignored and the value from the last completed step is kept, but
     * a null value still fails at trim.
     */
    private String cleanValue(String value) { 
    	try {
			if (!mode.equalsIgnoreCase("text")) {
			value = IO.sanitizeString(value.toLowerCase(), "-");
			// turn the dashes back into spaces
			value = value.replace('-', ' ');
			} else {
				value = IO.removeHTMLFromString(value.toLowerCase());
				// escape for xml
				value =	XML.xmlEscapeString(value);
			}
		} catch (Exception e) {
		} 
		// Trimming runs after either branch, so it also removes leading or trailing spaces that
		// came from dashes.
		value = value.trim();		
		return value;
	}
     
    /**
     * Validation runs in the order repeat, repeat probability, weight, tag. repeat,
     * repeatProbability and weight must be non-null, because each check calls equals on them
     * first.
     */
    public GrammarItem(String value, String tag, String repeat, String repeatProbability, String weight) throws IllegalArgumentException {
        validateRepeat(repeat);
        validateRepeatProb(repeatProbability);
        validateWeight(weight);
        validateTag(tag);
        this.value = value;
        this.tag = tag;
        this.repeat = repeat;
        this.repeatProbability = repeatProbability;
        this.weight = weight;
    }
    /**
     * Only the tag is checked; repeat, repeat probability and weight get their not-set markers.
     */
    public GrammarItem(String value, String tag) throws IllegalArgumentException {
        validateTag(tag);
    	this.value = value;
        this.tag = tag;
        this.repeat = REPEAT_NONE;
        this.repeatProbability = REPEAT_PROBABILITY_NONE;
        this.weight = WEIGHT_NONE;
    }
    /**
     * Nothing is validated here, and the value doubles as the tag.
     */
    public GrammarItem(String value)throws IllegalArgumentException {
        this.value = value;
        this.tag = value;
        this.repeat = REPEAT_NONE;
        this.repeatProbability = REPEAT_PROBABILITY_NONE;
        this.weight = WEIGHT_NONE;
    }
    /**
     * Only null is rejected; an empty tag is allowed and equals TAG_NONE.
     */
    private void validateTag(String tag) throws IllegalArgumentException {
        if(tag==null)
        {
            throw new IllegalArgumentException("Tag invalid, tag must not be null use GrammarItem.TAG_NONE");
        }        
      
    }
    private void validateWeight(String weight) throws IllegalArgumentException {
       if(!doValidateWeight(weight))
       {
           throw new IllegalArgumentException("Weight invalid, allowable values are:  n, n >=0 or "+WEIGHT_NONE+ " (n/a)");
       }
        
    }
    /**
     * Accepts "-1" or a non-negative number, trying an integer first and then a float: "2" and
     * "0.5" pass, "-3" fails in the integer step, and NaN fails because the comparison is negated.
     */
    private boolean doValidateWeight(String weight) {
        if(weight.equals(WEIGHT_NONE))
        {
            return true;
        }
       
        try
        {
            int newWeight = Integer.parseInt(weight);
            
            if(newWeight<0)
            {
                return false;
            }
            
            return true;
        }
        catch(Exception e)
        {
            //nop
        }
        
        //try decimal
        try
        {
            // The float step accepts decimals and exponent forms such as "1e2".
            float newWeight = Float.parseFloat(weight);
            
            if(!(newWeight>=0))
            {
                return false;
            }
            
            return true;
        }
        catch(Exception e)
        {
            //nop
        }
        return false;
    }
    private void validateRepeatProb(String repeatProbability)throws IllegalArgumentException {
        if(!doValidateRepeatProb(repeatProbability))
            throw new IllegalArgumentException("Repeat probability invalid, allowable values are: n where"
                    + "  n >= 0.0  and n <= 1.0 or "+REPEAT_PROBABILITY_NONE+ " (n/a)");
    }
    /**
     * Accepts "-1" or a float from 0 to 1 inclusive: "0.5" and "1" pass, while "1.5" and
     * unparsable text fail.
     */
    private boolean doValidateRepeatProb(String repeatProbability) {
        if(repeatProbability.equals(REPEAT_PROBABILITY_NONE))
        {
            return true;
        }
       
        try
        {
            float repeatProb = Float.parseFloat(repeatProbability);
            
            if(repeatProb>=0&&repeatProb<=1)
            {
                return true;
            }
            
        }
        catch(Exception e)
        {
            //nop
        }
        
        return false;
    }
    private void validateRepeat(String repeat) throws IllegalArgumentException{
    
        if(!doValidateRepeat(repeat))
        {
            throw new IllegalArgumentException("Weight invalid, allowable values are:  n, n >=0 or "+REPEAT_NONE+ " (n/a)");
        }
    }
    /**
     * Accepts "-1", "n" with n at least 0, "n-" with n at least 0, or "m-n" with m at least 0 and
     * n greater than m. So "3", "2-" and "2-5" pass, while "3-3", "0-0", "-" and "-3" fail, the
     * last two because the part before the dash must be a number.
     */
    private boolean doValidateRepeat(String repeat) {
        if(repeat.equals(REPEAT_NONE))
        {
            return true;
        }
        int pos = repeat.indexOf('-');
        if(pos== -1)
        {
            int max;
            
            try
            {
                max = Integer.parseInt(repeat);
               
            }
            catch(Exception e)
            {
                return false;
            }
            
            if(max<0)
            {
                return false;
            }
            return true;
        }
        else if(pos == (repeat.length()-1)) {
            String strMax = repeat.substring(0,pos);
            int max;
            try
            {
                max = Integer.parseInt(strMax);
            }
            catch(Exception e)
            {
                return false;
            }
            if(max<0)
            {
                return false;
            }
            return true;
        }
        else
        {
            // pos is the first dash, so the upper part is everything after it, and a second dash,
            // as in "1-2-3", makes parsing fail.
            String strMin = repeat.substring(0,pos);
            int min;
            try {
                min = Integer.parseInt(strMin);
                if(min<0)
                {
                    return false;
                }
                strMin = repeat.substring(pos+1);
                int max = Integer.parseInt(strMin);
                if(max==0)
                {
                    return false;      
                }
                
                if(max>min)
                    return true;
                return false;
            } catch (Exception e1) {
                return false;
            }
            
        }
        
    }
    /**
     * Appends a space-led attr="value" pair with the value as given, and appends nothing when
     * value is null.
     */
    private void genAttr(StringBuffer sb,String attr, String value)
    {
    	if (value != null) {
    		sb.append(" ");
    		sb.append(attr);
	        sb.append("=\"");
	        sb.append(value);
	        sb.append("\"");
    	}
    }
    /**
     * The cleaned value replaces the stored one, so each call cleans the result of the previous
     * call.
     */
    String toString(int flags) {
    	this.value = cleanValue(value);
        StringBuffer sb = new StringBuffer();
        //dont take blank items
        if(value.length()==0)
        {
        	return "";
        }
        sb.append("<item");
        // Attributes are written in the order repeat, weight, repeat-prob.
        if(!repeat.equals(REPEAT_NONE))
        {
            genAttr(sb,"repeat",repeat);
        }
        if(!weight.equals(WEIGHT_NONE))
        {
            genAttr(sb,"weight",weight);
        }
        if(!repeatProbability.equals(REPEAT_PROBABILITY_NONE))
        {
            genAttr(sb,"repeat-prob", repeatProbability);
        }
        sb.append(">");
        sb.append(value);
        // At most one of the four tag forms matches. Each form uses the tag as given, or the
        // cleaned value when the tag is empty. With SRGS-SISR, tag 1 and cleaned value v, the
        // output is <item>v<tag>out+="1";</tag></item>.
        if(compatibility.equals("Nuance OSR"))
        {
        	if(!tag.equals(""))
        	{
        		sb.append("<tag>atag+='"+tag+"'"+"</tag>");
        	}
        	else
        	{
        		sb.append("<tag>atag+='"+value+"'"+"</tag>");
        	}
        }
        if(compatibility.equals("SRGS-SISR"))
        {
        	if(!tag.equals(""))
        	{
        		sb.append("<tag>out+=\""+tag+"\";"+"</tag>");
        	}
        	else
        	{
        		sb.append("<tag>out+=\""+value+"\";"+"</tag>");
        	}
        }
        if(compatibility.equals("IBM"))
        {
        	if(!tag.equals(""))
        	{
        		sb.append("<tag>$+=\"" + tag + "\";</tag>");
        	}
        	else
        	{
        		sb.append("<tag>$+=\""+value+"\";"+"</tag>");
        	}
        }
        if(compatibility.equals("SRGS-Literals"))
        {
        	if(!tag.equals(""))
        	{
        		sb.append("<tag>" + tag + "</tag>");
        	}
        	else
        	{
        		sb.append("<tag>"  + value + "</tag>");
        	}
        }
        sb.append("</item>");
        return sb.toString();
    }
	public void setCompatibility(String compatibility) {
		this.compatibility = compatibility;
	}
	public void setMode(String mode) {
		this.mode= mode;
	}
    
    
}
