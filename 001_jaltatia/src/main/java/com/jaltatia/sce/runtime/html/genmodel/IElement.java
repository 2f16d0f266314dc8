/*
 * Contract every form element meets: a name plus a readable and settable label.
 */
package com.jaltatia.sce.runtime.html.genmodel;

public interface IElement
{
    public String getName();
    public String getLabel();
    public void setLabel(String label);
}
