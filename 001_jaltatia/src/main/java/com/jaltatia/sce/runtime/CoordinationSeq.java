package com.jaltatia.sce.runtime;

/**
 * Start or end of a VoiceXML &lt;seq&gt;: dialog items run in sequence.
 */
public class CoordinationSeq extends MediaElement
{
    MediaOp mediaOp;

    public CoordinationSeq(MediaOp mediaOp)
    {
        super(11, "");
        this.mediaOp = mediaOp;
    }

    @Override
    public void generate(IOutputGenerator generator)
    {
        if(this.mediaOp == MediaOp.START)
        {
            generator.coordinationSeqBegin(this);
        }
        else
        {
            generator.coordinationSeqEnd(this);
        }
    }
}
