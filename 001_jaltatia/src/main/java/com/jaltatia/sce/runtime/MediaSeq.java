/*
 * Marks either end of a sequential media block, with its fill value; generate chooses the
 * generator's begin or end call.
 */
package com.jaltatia.sce.runtime;

/**
 * Start or end of a SMIL &lt;seq&gt; (media played in sequence).
 */
public class MediaSeq extends MediaElement
{
    MediaOp mediaOp;
    String fill = "";

    public MediaSeq(MediaOp mediaOp, String fill)
    {
        super(11, "");
        this.mediaOp = mediaOp;
        this.fill = fill;
    }

    @Override
    public void generate(IOutputGenerator generator)
    {
        // Any mediaOp other than START, null included, produces the end call.
        if(this.mediaOp == MediaOp.START)
        {
            generator.mediaSeqBegin(this);
        }
        else
        {
            generator.mediaSeqEnd(this);
        }
    }

    public String getFill()
    {
        return fill;
    }
}
