/*
 * Location input element that renders itself as a JSON object with inputtype "location", its name
 * and a localized label. The label is resolved through the owning WebForm for the session's
 * current language, and the result is built into a single object string.
 */
package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

public class LocationInput extends Element
{    
    private String name;
    private String label;
    
    public LocationInput( String name, String label )
    {
        this.name = name;
        this.label = label;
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
    
    @Override
    public String toJsonString(WebForm form, SCESession session)
    {
        StringBuffer jsonSb = new StringBuffer("{" +
            "\"inputtype\":\"location\"," +
            "\"name\":\"");
        // getL18nLabel treats the stored label as a TextsetName:TextID reference and returns that
        // text in the session's current language; the label field itself stays unchanged.
        String label = form.getL18nLabel(getName(),session,getLabel());
        jsonSb.append(getName());
        jsonSb.append("\",");
        
        jsonSb.append("\"label\":\"");
        jsonSb.append(label);
        jsonSb.append("\"}");

        return jsonSb.toString();
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
