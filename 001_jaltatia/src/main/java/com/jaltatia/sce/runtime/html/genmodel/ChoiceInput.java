package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.ade.common.utils.StringUtils;
import com.jaltatia.sce.runtime.Textset;
import com.jaltatia.sce.runtime.internal.TextsetFinder;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Form element offering a set of choices; choiceType decides whether they come from a textset, a
 * variable or a literal comma-separated list.
 */
public class ChoiceInput extends Element
{
    
    public static final String TYPE_RADIO = "Radio";
    public static final String TYPE_DROPDOWN = "Dropdown";
    /**
     * Splits at commas and absorbs the whitespace around each one, e.g. "a , b,c" gives ["a", "b",
     * "c"].
     */
    public static final String VALUE_SEPARATOR_PATTERN = "\\s*,\\s*";
    public enum ChoiceType { TEXTSET, VARIABLE, CHOICEVALUES };
    
    private String name;
    private String label;
    private String buttonType;
    private String choiceVariable;
    private String choiceTextset;
    private ChoiceType choiceType;
    private String choiceValues;
    
    public ChoiceInput(String name, String label, String buttonType, String choiceVariable, String choiceTextset,
            ChoiceType choiceType, String choiceValues)
    {
        this.name = name;
        this.label = label;
        this.choiceTextset = choiceTextset;
        this.buttonType = buttonType;
        this.choiceVariable = choiceVariable;
        this.choiceType = choiceType;
        this.choiceValues = choiceValues;
    }

    /**
     * choiceValues stays null here; only the seven-argument constructor sets it.
     */
    public ChoiceInput(String name, String label, String buttonType, String choiceVariable, String choiceTextset,
            ChoiceType choiceType)
    {
        this.name = name;
        this.label = label;
        this.choiceTextset = choiceTextset;
        this.buttonType = buttonType;
        this.choiceVariable = choiceVariable;
        this.choiceType = choiceType;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public String getLabel()
    {
        return this.label;
    }

    public String getType()
    {
        return this.buttonType;
    }

    public String getChoicesVariable()
    {
        return this.choiceVariable;
    }
    
    public String getChoicesTextset()
    {
        return this.choiceTextset;
    }
    
    public ChoiceType getChoiceType()
    {
        return this.choiceType;
    }

    public String getChoiceValues()
    {
        return this.choiceValues;
    }

    
    /**
     * Every type other than TEXTSET, CHOICEVALUES included, is resolved as a variable name.
     */
    public static String getChoice(final String name, ChoiceType cType, final SCESession session)
    {
        if (cType == ChoiceType.TEXTSET)
            return ChoiceInput.getTextset(name, session);

        return ChoiceInput.getVariableChoice(name, session);
    }
    
    /**
     * Returns an Array of strings for this element name.
     * @param name comma separated values, textset ID or variable name, depending on cType
     * @param cType how name is to be resolved
     * @param session SCESession object
     * @return array of strings for the given name
     */
    public static String[] getChoices(final String name, ChoiceType cType, final SCESession session)
    {
        // The outer whitespace is trimmed first, so " red, green ,blue " gives three entries. An
        // empty name gives one empty string, because Java's split returns [""] for "".
        if (cType == ChoiceType.CHOICEVALUES)
            return name.trim().split(VALUE_SEPARATOR_PATTERN);

        if (cType == ChoiceType.TEXTSET)
            return ChoiceInput.getTextsetChoices(name, session);
        
        return ChoiceInput.getVariableChoices(name, session);
    }

    public static String[] getChoiceNames(final String name, final SCESession session)
    {
        return ChoiceInput.getTextsetChoices(name, session);
    }

    private static String getVariableChoice(final String name, final SCESession session)
    {
        String value = "";
        // An empty name or a missing session gives "" and no lookup. A null name throws.
        if (!name.isEmpty() && session != null)
        {
            VariableName varName = new VariableName(name);
            value = session.getVariableField(varName).getStringValue();
        }
        return value;
    }

    private static String[] getVariableChoices(final String name, final SCESession session)
    {
        ArrayList<String> choices = new ArrayList<String>();
        if (!name.isEmpty() && session != null)
        {
            VariableName varName = new VariableName(name);
            IVariable variable = session.getVariable(name);
            // A plain variable holds a comma-separated list. A collection contributes one entry
            // per item.
            if (!variable.isCollection())
            {
                String value = session.getVariableField(varName).getStringValue();
                return value.trim().split(VALUE_SEPARATOR_PATTERN);
            }
            // The collection is reset so reading starts at the first item. Each pass advances
            // before reading the field, so exactly one value is taken per item.
            variable.getCollection().reset();
            while(variable.getCollection().hasMore())
            {
                variable.getCollection().next();
                String value = session.getVariableField(varName).getStringValue();
                choices.add(value);
            }
        }
        
        // An empty name or a missing session yields an empty array.
        return choices.toArray(new String[0]);
    }
    /**
     * Returns the text of a Textset ID (TextsetName:TextID) in the current language.
     * @param name textset ID
     * @param session SCESession object
     * @return String
     */
    protected static String getTextset(final String name, final SCESession session)
    {
        if (!name.isEmpty() && session != null)
        {
            String language = session.getCurrentLanguage();
            // name has the form "TextsetName:TextID". The first token picks the textset and the
            // second picks the text. With no ':' the second nextToken throws
            // NoSuchElementException.
            StringTokenizer st = new StringTokenizer(name, ":");
                
            final Textset tset = TextsetFinder.load(st.nextToken(), language);
            tset.setMySession(session);
            String nextChoice = tset.getTextsetText(st.nextToken()).getText();
               
            return nextChoice; 
        }
        return "";
    }    
    /**
     * Returns the text of a Textset ID split into an array at ","
     */
    private static String[] getTextsetChoices(final String name, final SCESession session)
    {
        if (!name.isEmpty() && session != null)
        {
            String choice = ChoiceInput.getTextset(name, session);
            return choice.trim().split(VALUE_SEPARATOR_PATTERN);
        }
        return new String[0];
    }

    @Override
    public String toJsonString(WebForm form, SCESession session)
    {
        // Output shape:
        // {"inputtype":"choice","name":"n","label":"l","selecttype":"Radio","choice":["a","b"]}.
        StringBuffer jsonSb = new StringBuffer("{" + "\"inputtype\":\"choice\"" + "," + "\"name\":\"");
        String label = form.getL18nLabel(getName(), session, getLabel());
        // The source name follows the choice type; TEXTSET, and any type not matched below, use
        // the textset ID.
        String choiceName = getChoicesTextset();
        if (getChoiceType() == ChoiceType.VARIABLE)
            choiceName = getChoicesVariable();
        else if (getChoiceType() == ChoiceType.CHOICEVALUES)
            choiceName = getChoiceValues();
        String[] choices = getChoices(choiceName,getChoiceType(), session);
        jsonSb.append(getName());
        jsonSb.append("\",");

        jsonSb.append("\"label\":\"");
        jsonSb.append(label);
        jsonSb.append("\",");

        jsonSb.append("\"selecttype\":\"");
        jsonSb.append(getType());
        jsonSb.append("\",");

        jsonSb.append("\"choice\":[\"");
        String[] escapedChoices = new String[choices.length];
        for (int i = 0; i < choices.length; i++)
            escapedChoices[i] = escapeJson(choices[i]);
        jsonSb.append(StringUtils.toDelimitedString(escapedChoices,"\",\""));
        jsonSb.append("\"]");

        jsonSb.append("}");

        return jsonSb.toString();
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    private static String escapeJson(String value)
    {
        String text = String.valueOf(value);
        // The extra 16 leaves room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }
}
