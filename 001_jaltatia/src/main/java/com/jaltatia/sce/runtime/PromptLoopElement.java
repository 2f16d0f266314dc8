package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class defines a prompt loop item.
 */
public class PromptLoopElement extends PromptElement
{
    private ArrayList<PromptElement> children = new ArrayList<PromptElement>();
    
    public PromptLoopElement(String value)
    {
        super(WEB_LOOP_VAR_COLL,value);
    }

    public void addChild(PromptElement element) 
    {
        // The child takes the loop's session as it is now. A later setSession on the loop does not
        // reach children already added.
        element.setSession(mySession);
    	this.children.add(element);
    }
    
    /**
     * Return all the PromptElements that are children of this object
     */
    public Collection<PromptElement> getChildren() 
    {
        // Returns the live list, not a copy.
        return this.children;
    }
}
