/*
 * Text input element that renders as JSON with its name, localized label, type, required marker,
 * and the current value of the session variable that shares its name. Optional minlen and extra
 * keys follow. The extra keys come from a comma-separated name=value string given to the
 * constructor. Each value is written verbatim, so it must already be a valid JSON literal.
 */
package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Arrays;
import java.util.Collection;

/**
 * TextInput represents a text input element. The type attribute
 * will provide the type of element required. The required value
 * defines if the usage of the element is required.
 *
 */
public class TextInput extends Element
{
	private String name;
	private String label;
	private String type;
	private String required;
	private String minLength;
	/**
	 * Null when the additions string was empty; getAddtionalProps replaces null with an empty list
	 * on its first call.
	 */
	private Collection<String> add_props;
	
	public TextInput(String name, String label, String type, String required, 
	        String minLength, String additions)
	{
	    this.name = name;
	    this.label = label;
	    this.type = type;
	    this.required =required;
	    this.minLength = minLength;
	    // additions must not be null; "maxlen=20,pattern=\"x\"" splits into two entries.
	    if ( additions.length() > 0)
	        this.add_props = Arrays.asList(additions.split(","));
	}
	
	@Override
    public String getLabel()
    {
        return label;
    }

	
	@Override
    public String getName()
    {
        return name;
    }
	
	public String getType()
	{
	    return type;
	}
	
	public String getRequired()
	{
	    // Only the exact, case-sensitive "Yes" yields "required"; a null flag throws
	    // NullPointerException.
	    if( this.required.equals("Yes") )
	        return "required";
	    else
	        return "";
	}
	
	public String getMinLength()
	{
	    return minLength;
	}
	
	public String getMinLengthAttr() 
	{
	    // An empty minLength gives no attribute; "5" gives minlength="5". A null minLength throws
	    // NullPointerException.
	    if ( minLength.equals("") )
	        return "";
	    else
	        return "minlength=\"" + minLength + "\"";
	}
	
	public Collection<String> getAddtionalProps()
	{
	    if ( add_props == null )
	        this.add_props = Arrays.asList(new String[] {});
	    return this.add_props;
	}

    @Override
    public String toJsonString(WebForm form, SCESession session)
    {
        StringBuffer jsonSb = new StringBuffer("{" +
            "\"inputtype\":\"text\"," +
            "\"name\":\"");
        String label = form.getL18nLabel(getName(),session, getLabel());
        jsonSb.append(getName());
        jsonSb.append("\",");
        
        jsonSb.append("\"label\":\"");
        jsonSb.append(label);
        jsonSb.append("\",");

        jsonSb.append("\"type\":\"");
        jsonSb.append(getType());
        jsonSb.append("\",");

        jsonSb.append("\"required\":\"");
        jsonSb.append(getRequired());
        jsonSb.append("\",");
        
        jsonSb.append("\"value\":\"");
        // The value is read from the session variable whose name equals this element's name, then
        // escaped.
        jsonSb.append(escapeJson(session.getVariableFieldValue(getName())));
        jsonSb.append("\"");
        
        // minlen is written as a bare number, so minLength must hold digits to keep the output
        // valid JSON.
        if ( !getMinLength().equals(""))
        {
            jsonSb.append(",");
            jsonSb.append("\"minlen\":");
            jsonSb.append(getMinLength());
        }
        
        // The field is read directly, so a null list from an empty additions string skips this
        // loop.
        if (add_props != null)
            for (String prop : add_props)
            {
                jsonSb.append(",");
                // "maxlen=20" writes ,"maxlen":20. A pair with no '=' makes nameValue[1] throw
                // ArrayIndexOutOfBoundsException, and for "a=b=c" only "b" is written.
                String nameValue[] = prop.split("=");
                jsonSb.append("\"" + nameValue[0] + "\"");
                jsonSb.append( ":" + nameValue[1]);
            }
        
        jsonSb.append("}");
        
        return jsonSb.toString();
    }

    public void setLabel(String label)
    {
        this.label = label;
    }	

    private static String escapeJson(String value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }
}
