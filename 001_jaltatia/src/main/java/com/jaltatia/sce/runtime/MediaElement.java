/*
 * Base prompt element for media output; its generate emits nothing, and MediaOp marks a page's
 * start or end.
 */
package com.jaltatia.sce.runtime;

public class MediaElement extends PromptElement implements IGenerator
{
    public enum MediaOp {
        START,
        END
    }
    
    public MediaElement(int type, String value)
    {
        super(type, value);
    }
    
    @Override
    public void generate(IOutputGenerator generator)
    {
    }
}
