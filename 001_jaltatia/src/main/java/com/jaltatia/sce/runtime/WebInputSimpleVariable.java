package com.jaltatia.sce.runtime;

/**
 * A simple variable holding a web parameter-value pair.
 */
public class WebInputSimpleVariable extends SimpleVariable
{

    /**
     * @param name
     *            - name of the variable
     * @param value
     *            - value of the variable
     */
    public WebInputSimpleVariable(String name, String value)
    {
        // The parameter text is passed on exactly as received; nothing here decodes or trims it.
        super(name, value);
    }

}
