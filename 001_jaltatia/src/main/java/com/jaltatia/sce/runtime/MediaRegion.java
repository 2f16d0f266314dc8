/*
 * Holds the layout of one region of a media page: its edge offsets, size, fit, background,
 * stacking order and font settings. It generates itself with a single mediaRegionBegin call and no
 * matching end call. Regions are attached to a page through MediaPage.addRegion. All fields are
 * package-visible and changed through plain setters, with no checking of ranges or units.
 */
package com.jaltatia.sce.runtime;

public class MediaRegion extends MediaElement
{
    /**
     * Every initializer here is overwritten by the only constructor, so a field is empty or zero
     * only if the caller passes that value.
     */
    String name = "";
    String bkgnColor = ""; 
    /**
     * The four edge offsets share the unit in unit_tblr, while height and width use unit_hw, so
     * the two groups can be given in different units.
     */
    int top = 0;
    int bottom = 0;
    int left = 0;
    int right = 0;
    String fit = "";
    int height = 0; 
    int width = 0;
    String unit_hw = "";
    /**
     * showBkgnd and fit are free strings passed through unchanged; nothing limits them to a fixed
     * set of values.
     */
    String showBkgnd = "";
    int zIndex = 1;

    /**
     * The font settings are kept as strings, not numbers, so a size such as 12 reaches the
     * generator as text.
     */
    String fontFamily;
    String fontSize;
    String fontColor;
    String fontBkgnColor;
    
    String unit_tblr = "";
    
    public MediaRegion(String name, String bkgnColor, int top, int bottom, int left, int right, String unit_tblr, String fit, int height, int width, String unit_hw, String showBkgnd, int zIndex, String fontFamily, String fontSize, String fontColor, String fontBkgnColor)
    {
        // Passes the same fixed type code and empty value that MediaPage uses to PromptElement.
        super(11, "");
        this.name = name;
        this.bkgnColor = bkgnColor;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.unit_tblr = unit_tblr;
        this.fit = fit;
        this.height = height;
        this.width = width;
        this.unit_hw = unit_hw;
        this.showBkgnd = showBkgnd;
        this.zIndex = zIndex;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.fontBkgnColor = fontBkgnColor;
    }
    
    @Override
    public void generate(IOutputGenerator generator)
    {
        generator.mediaRegionBegin(this);
    }

    public String getName()
    {
        return name;
    }
    
    public String getBkgnColor()
    {
        return bkgnColor;
    }
    
    /**
     * Reads showBkgnd; this getter and its setter drop the final d of the field name.
     */
    public String getShowBkgn()
    {
        return showBkgnd;
    }
    
    public String getFit()
    {
        return fit;
    }
    
    public int getzIndex()
    {
        return zIndex;
    }
    
    public int getTop()
    {
        return top;
    }
    
    public int getBottom()
    {
        return bottom;
    }
    
    public int getLeft()
    {
        return left;
    }
    
    public int getRight()
    {
        return right;
    }
    
    public String getUnit_tblr()
    {
        return unit_tblr;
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
    
    public String getUnit_hw()
    {
        return unit_hw;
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
    
    public void setUnit_hw(String unit_hw)
    {
        this.unit_hw = unit_hw;
    }
    
    public void setTop(int top)
    {
        this.top = top;
    }
    
    public void setBottom(int bottom)
    {
        this.bottom = bottom;
    }
    
    public void setLeft(int left)
    {
        this.left = left;
    }
    
    public void setRight(int right)
    {
        this.right = right;
    }
    public void setUnit_tblr(String unit_tblr)
    {
        this.unit_tblr = unit_tblr;
    }
    
    public void setFit(String fit)
    {
        this.fit = fit;
    }
    
    public void setShowBkgn(String showBkgnd)
    {
        this.showBkgnd = showBkgnd;
    }
    
    public void setzIndex(int zIndex)
    {
        this.zIndex = zIndex;
    }
    
    public void setFontFamily(String fontFamily)
    {
        this.fontFamily = fontFamily;
    }
    
    public void setFontSize(String fontSize)
    {
        this.fontSize = fontSize;
    }
    
    public void setFontColor(String fontColor)
    {
        this.fontColor = fontColor;
    }
    
    public void setFontBkgnColor(String fontBkgnColor)
    {
        this.fontBkgnColor = fontBkgnColor;
    }
}
