package com.jaltatia.sce.runtime;

/**
 * A SMIL media item: audio, video, image, text or other media at a URL.
 * Times are in seconds, 0 means not set.
 */
public class MediaInfo extends MediaElement
{
    String mediaURL = "";
    int mediaType = 0;
    String region = "";
    int begin = 0;
    int end = 0;
    int duration = 0;
    int repeatDuration = 0;
    int repeatCount = 0;
    int clipBegin = 0;
    int clipEnd = 0;
    String fill = "";

    public MediaInfo(String mediaURL, int mediaType, String region, int begin, int end, int duration, int repeatDuration, int repeatCount, int clipBegin, int clipEnd, String fill)
    {
        super(11, "");
        this.mediaURL = mediaURL;
        this.mediaType = mediaType;
        this.region = region;
        this.begin = begin;
        this.end = end;
        this.duration = duration;
        this.repeatDuration = repeatDuration;
        this.repeatCount = repeatCount;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
        this.fill = fill;
    }

    @Override
    public void generate(IOutputGenerator generator)
    {
        generator.mediaBegin(this);
    }

    /**
     * Hook to change the source URL of the media when it is generated. The base implementation returns it unchanged.
     * @param src The source URL.
     * @return The possibly changed URL.
     */
    public String hookGetMediaURL(String src)
    {
        return src;
    }

    /**
     * Hook to change the media type when it is generated. The base implementation returns it unchanged.
     * @param type The media type.
     * @param src The source URL, as returned by {@link #hookGetMediaURL(String)}.
     * @return The possibly changed media type.
     */
    public int hookGetMediaType(int type, String src)
    {
        return type;
    }

    public String getMediaURL()
    {
        return mediaURL;
    }

    /**
     * @return 1 audio, 2 video, 3 image, 4 text, other values any other media.
     */
    public int getMediaType()
    {
        return mediaType;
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

    public int getDuration()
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

    public String getFill()
    {
        return fill;
    }
}
