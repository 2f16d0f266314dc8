package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtime.Textset;
import com.jaltatia.sce.runtime.TextsetText;
import com.jaltatia.sce.runtime.internal.TextsetFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds form elements in the order they were added, plus free-form properties keyed by the PROP_
 * names.
 */
public class WebForm implements IForm
{
    public String languageCode = null;
    /**
     * getProperty returns null for any name never set.
     */
    private HashMap<String,Object> properties = new HashMap<String,Object>(); 
    private List<IElement> elements = new ArrayList<IElement>();
    
    /*
     * Property names used by this class.
     * These allow for clients to set various conditions
     * on this Forms rendering or behavior. Just string settings
     * that are repetitive of one kind or other to a page can be made a 
     * property of this form like Title and Message that appear for every 
     * page in a WebForm.
     */
    
    public static final String PROP_GRAPHIC = "graphic";
    public static final String PROP_TITLE_MSG = "title message";
    public static final String PROP_GRAPHIC_STYLE = "graphicstyle";
    public static final String PROP_TITLE_MSG_STYLE = "title messagestyle";
    /*
     * URIVAR & URIVARFIELD name a variable and its field for the Graphic. 
     */
    public static final String PROP_GRAPHIC_URIVAR = "graphicurivar"; 
    public static final String PROP_GRAPHIC_URIVARFIELD = "graphicurivarfield";
    
    public void addElement( IElement element )
    {
        elements.add( element );
    }
    
    public IElement[] getElements()
    {
        // Returns a new array each time; changing it does not change the form.
        return elements.toArray(new IElement[0]);
    }

    public void setProperty( String name, Object value )
    {
        properties.put(name, value );
    }
    
    /**
     * @param name - property name defined earlier
     */
    public Object getProperty (String name )
    {
        return properties.get(name);
    }

    /**
     * This method returns the localized label for a given label.
     * @param name Name of the element (not used)
     * @param session SCESession object
     * @param defaultLabel Textset ID of the label (TextsetName:TextID)
     * @return localized String for the given defaultLabel
     */
    public String getL18nLabel(String name, SCESession session, String defaultLabel)
    {
        
        TextsetText label = null;
        label= getLabelText(session, defaultLabel);
        return label.getText();
    }
    
    public TextsetText getLabelText( SCESession mySession, String tsetName )
    {
        
        // use current language
        String language = mySession.getCurrentLanguage();
        
        // The first token is the textset name and the second is the text ID. With no ':' the
        // second nextToken throws NoSuchElementException, and a null tsetName throws
        // NullPointerException.
        StringTokenizer st = new StringTokenizer( tsetName, ":" );
        final Textset tset = TextsetFinder.load( st.nextToken(), language);
        tset.setMySession(mySession);
        return (TextsetText) tset.getTextsetText(st.nextToken());
    }
}
