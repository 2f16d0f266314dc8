/*
 * Text area element that renders as JSON with its name, localized label, row and column counts and
 * a required marker. The label is localized through the WebForm, and the "Yes" flag is mapped to
 * the attribute word by getRequired.
 */
package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

public class TextAreaInput extends Element
{
	private String name;
	private String label;
	private int rows;
	private int cols;
	/**
	 * Expected to be "Yes" or some other value; only the exact string "Yes" marks the field
	 * required.
	 */
	private String required;
	
	public TextAreaInput(String name, String label, int rows, int cols, String required)
	{
	    this.name = name;
	    this.label = label;
	    this.rows = rows;
	    this.cols = cols;
	    this.required = required;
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
	
	public int getRows()
	{
	    return rows;
	}

	public int getCols()
	{
	    return cols;
	}
	
	/**
	 * The comparison is case-sensitive, so "yes" gives an empty string; a null flag throws
	 * NullPointerException.
	 */
	public String getRequired()
	{
	    if( this.required.equals("Yes") )
	        return "required";
	    else
	        return "";
	}

    @Override
    public String toJsonString(WebForm form, SCESession session)
    {
        StringBuffer jsonSb = new StringBuffer("{" +
            "\"inputtype\":\"textarea\"," +
            "\"name\":\"");
        String label = form.getL18nLabel(getName(),session,getLabel());
        jsonSb.append(getName());
        jsonSb.append("\",");

        jsonSb.append("\"label\":\"");
        jsonSb.append(label);
        jsonSb.append("\",");
        
        // rows and cols are written as bare JSON numbers, unlike the quoted string fields around
        // them.
        jsonSb.append("\"rows\":");
        jsonSb.append(getRows());
        jsonSb.append(",");
        
        jsonSb.append("\"cols\":");
        jsonSb.append(getCols());
        jsonSb.append(",");

        jsonSb.append("\"required\":\"");
        jsonSb.append(getRequired());
        jsonSb.append("\"}");
        
        return jsonSb.toString();
    }

    public void setLabel(String label)
    {
        this.label = label;
    }	
}
