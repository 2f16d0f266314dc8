/*
 * Media capture element that renders as JSON with inputtype "media", its name, its type string and
 * a localized label. The TYPE_ constants name the camera, video and voice kinds defined here.
 */
package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

public class PictureInput extends Element
{
    public static final String TYPE_CAMERA = "camera";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_VOICE = "voice";
    
    private String label;
    private String name;
    /**
     * Kept as a free string and written to the JSON as given, so values outside the TYPE_
     * constants pass through unchanged.
     */
    private String type;
    
    public String getLabel()
    {
        return this.label;
    }

    public PictureInput(String name, String label, String type)
    {
        this.name = name;
        this.label = label;
        this.type = type;
    }
    
    @Override
    public String getName()
    {
        return this.name;
    }
    
    public String getType()
    {
        return this.type;
    }

    @Override
    public String toJsonString(WebForm form, SCESession session)
    {
        StringBuffer jsonSb = new StringBuffer("{" +
            "\"inputtype\":\"media\"," +
            "\"name\":\"");
        // The label is looked up as a TextsetName:TextID reference in the session's language; keys
        // are then written in the order name, type, label.
        String label = form.getL18nLabel(getName(),session,getLabel());
        jsonSb.append(getName());
        jsonSb.append("\",");
        
        jsonSb.append("\"type\":\"");
        jsonSb.append(getType());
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
