/*
 * Represents one media page boundary: each instance is either the opening or the closing marker,
 * chosen by its MediaOp, and generate hands it to the matching generator call. The page also
 * carries its layout (size, unit, background colour) and a list of MediaRegion entries filled
 * through addRegion, plus fixed SMIL type, doctype, DTD and namespace strings that a generator can
 * write out.
 */
package com.jaltatia.sce.runtime;

import java.util.ArrayList;

public class MediaPage extends MediaElement
{
    private final String SMIL_APPTYPE = "application/smil";
    private final String SMIL_DOCTYPE = "<!DOCTYPE smil PUBLIC \"-//W3C//DTD SMIL 3.0 Tiny//EN\" \"http://www.w3.org/2007/07/SMIL30/SMIL30Tiny.dtd\">";
    private final String SMIL_DTD = "http://www.w3.org/2007/07/SMIL30/SMIL30Tiny.dtd";
    /**
     * Holds a closing quote followed by version and baseProfile attributes after the namespace, so
     * it yields valid markup only when written inside the quotes of a single attribute value.
     */
    private final String SMIL_NS = "http://www.w3.org/ns/SMIL\" version=\"3.0\" baseProfile=\"Tiny";
    
    /**
     * Regions keep the order in which addRegion was called; getRegions returns this same list, so
     * changes made through it affect the page.
     */
    ArrayList<MediaRegion> regions = new ArrayList<MediaRegion>();
    MediaOp mediaOp;
    String name = "";
    String bkgnColor = ""; 
    int height = 0; 
    int width = 0;
    String unit = "";
    
    public MediaPage(MediaOp mediaOp, String name, String bkgnColor, int height, int width, String unit)
    {
        super(11, "");
        this.mediaOp = mediaOp;
        this.name = name;
        this.bkgnColor = bkgnColor;
        this.height = height;
        this.width = width;
        this.unit = unit;
    }
    
    /**
     * Leaves name, background colour and unit empty and height and width at zero.
     */
    public MediaPage(MediaOp mediaOp)
    {
        super(11, "");
        this.mediaOp = mediaOp;
    }
    
    @Override
    public void generate(IOutputGenerator generator)
    {
        // Any value other than START, including a null mediaOp, goes to mediaPageEnd.
        if(this.mediaOp == MediaOp.START)
        {
            generator.mediaPageBegin(this);
        }
        else
        {
            generator.mediaPageEnd(this);
        }
    }
    
    public void addRegion(MediaRegion region)
    {
        regions.add(region);
    }
    public ArrayList<MediaRegion> getRegions()
    {
        return regions;
    }
    public String getName()
    {
        return name;
    }
    public MediaOp getMediaTypeOperation()
    {
        return mediaOp;
    }
    public String getSMILType()
    {
        return SMIL_APPTYPE;
    }
    public String getDoctype()
    {
        return SMIL_DOCTYPE;
    }
    public String getDTD()
    {
        return SMIL_DTD;
    }
    public String getNamespace()
    {
        return SMIL_NS;
    }
    public String getBkgnColor()
    {
        return bkgnColor;
    }
    @Override
    public int getHeight()
    {
        return height;
    }
    @Override
    public int getWidth()
    {
        return width;
    }
    public String getUnit()
    {
        return unit;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setBkgnColor(String bkgnColor)
    {
        this.bkgnColor = bkgnColor;
    }
    public void setHeight(int height)
    {
        this.height = height;
    }
    public void setWidth(int width)
    {
        this.width = width;
    }
    public void setUnit(String unit)
    {
        this.unit = unit;
    }
}
