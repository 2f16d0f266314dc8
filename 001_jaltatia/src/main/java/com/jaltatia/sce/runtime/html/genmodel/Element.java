/*
 * Abstract base for form elements: subclasses supply name and label, while the default JSON
 * rendering is an empty string and the default setLabel changes nothing.
 */
package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;

public abstract class Element implements IElement
{

    @Override
    public abstract String getName();

    @Override
    public abstract String getLabel();
    
    public String toJsonString(WebForm webForm, SCESession mySession)
    {
        return "";
    }


    public void setLabel(String label)
    {
    }
}
