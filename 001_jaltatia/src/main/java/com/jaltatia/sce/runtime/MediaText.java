/*
 * Holds one piece of text, and its generate makes only the begin call, with no end call from this
 * class.
 */
package com.jaltatia.sce.runtime;

/**
 * Text inside a SMIL &lt;smilText&gt; block.
 */
public class MediaText extends MediaElement
{
    String mediaText = "";

    public MediaText(String mediaText)
    {
        super(11, "");
        this.mediaText = mediaText;
    }

    @Override
    public void generate(IOutputGenerator generator)
    {
        generator.mediaTextBegin(this);
    }

    public String getMediaText()
    {
        return mediaText;
    }
}
