/*
 * One class marks both the opening and the closing of a parallel coordination block; generate
 * picks the generator's begin or end call from mediaOp.
 */
package com.jaltatia.sce.runtime;

/**
 * Start or end of a VoiceXML &lt;par&gt;: dialog items run in parallel.
 */
public class CoordinationPar extends MediaElement
{
    MediaOp mediaOp;
    String endSync = "";

    public CoordinationPar(MediaOp mediaOp, String endSync)
    {
        super(11, "");
        this.mediaOp = mediaOp;
        this.endSync = endSync;
    }

    @Override
    public void generate(IOutputGenerator generator)
    {
        // Any value other than START, null included, takes the end branch.
        if(this.mediaOp == MediaOp.START)
        {
            generator.coordinationParBegin(this);
        }
        else
        {
            generator.coordinationParEnd(this);
        }
    }

    public String getEndSync()
    {
        return endSync;
    }
}
