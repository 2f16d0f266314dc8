/*
 * Marks either end of a parallel media block; the begin marker carries endSync and fill, and
 * generate chooses the begin or end call from mediaOp.
 */
package com.jaltatia.sce.runtime;

/**
 * Start or end of a SMIL &lt;par&gt; (media played in parallel).
 */
public class MediaPar extends MediaElement
{
    MediaOp mediaOp;
    String endSync = "";
    String fill = "";

    public MediaPar(MediaOp mediaOp, String endSync, String fill)
    {
        super(11, "");
        this.mediaOp = mediaOp;
        this.endSync = endSync;
        this.fill = fill;
    }

    @Override
    public void generate(IOutputGenerator generator)
    {
        // Any value other than START, null included, emits the end.
        if(this.mediaOp == MediaOp.START)
        {
            generator.mediaParBegin(this);
        }
        else
        {
            generator.mediaParEnd(this);
        }
    }

    public String getEndSync()
    {
        return endSync;
    }

    public String getFill()
    {
        return fill;
    }
}
