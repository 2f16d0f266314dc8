/*
 * Holds the start or the end marker of a text block; the start carries its region, timing, font
 * and text-mode settings as given, unchecked. generate sends the whole object to the generator's
 * begin or end call according to mediaOp, so the generator reads the settings through the getters
 * below.
 */
package com.jaltatia.sce.runtime;

/**
 * Start or end of a SMIL &lt;smilText&gt; block. Times are in seconds, 0 means not set.
 */
public class MediaTextBlock extends MediaElement
{
    MediaOp mediaOp;
    String region = "";
    int begin = 0;
    int end = 0;
    /**
     * Unlike the other time fields, duration is a double, so a value such as 1.5 seconds keeps its
     * fraction.
     */
    double duration = 0;
    int repeatDuration = 0;
    int repeatCount = 0;
    int clipBegin = 0;
    int clipEnd = 0;
    /**
     * Font and text settings stay strings and are passed through without parsing, so any unit or
     * colour notation reaches the generator unchanged.
     */
    String fontFamily = "";
    String fontSize = "";
    String fontColor = "";
    String fontBkgnColor = "";
    String textMode = "";
    String textWritingMode = "";

    public MediaTextBlock(MediaOp mediaOp, String region, int begin, int end, double duration, int repeatDuration, int repeatCount, int clipBegin, int clipEnd, String fontFamily, String fontSize, String fontColor, String fontBkgnColor, String textMode, String textWritingMode)
    {
        super(11, "");
        this.mediaOp = mediaOp;
        this.region = region;
        this.begin = begin;
        this.end = end;
        this.duration = duration;
        this.repeatDuration = repeatDuration;
        this.repeatCount = repeatCount;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.fontBkgnColor = fontBkgnColor;
        this.textMode = textMode;
        this.textWritingMode = textWritingMode;
    }

    @Override
    public void generate(IOutputGenerator generator)
    {
        // Any mediaOp other than START, null included, takes the end branch, and the end call
        // still receives all the settings.
        if(this.mediaOp == MediaOp.START)
        {
            generator.mediaTextBlockBegin(this);
        }
        else
        {
            generator.mediaTextBlockEnd(this);
        }
    }

    public String getRegion()
    {
        return region;
    }

    public int getBegin()
    {
        return begin;
    }

    public int getEnd()
    {
        return end;
    }

    public double getDuration()
    {
        return duration;
    }

    public int getRepeatDuration()
    {
        return repeatDuration;
    }

    public int getRepeatCount()
    {
        return repeatCount;
    }

    public int getClipBegin()
    {
        return clipBegin;
    }

    public int getClipEnd()
    {
        return clipEnd;
    }

    public String getFontFamily()
    {
        return fontFamily;
    }

    public String getFontSize()
    {
        return fontSize;
    }

    public String getFontColor()
    {
        return fontColor;
    }

    public String getFontBkgnColor()
    {
        return fontBkgnColor;
    }

    public String getTextMode()
    {
        return textMode;
    }

    public String getTextWritingMode()
    {
        return textWritingMode;
    }
}
