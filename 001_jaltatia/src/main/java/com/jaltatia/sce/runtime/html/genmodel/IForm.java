/*
 * Contract for a form that exposes its elements as an array and looks up named properties.
 */
package com.jaltatia.sce.runtime.html.genmodel;

public interface IForm
{
    public IElement[] getElements();
    
    public Object getProperty( String name );
}
