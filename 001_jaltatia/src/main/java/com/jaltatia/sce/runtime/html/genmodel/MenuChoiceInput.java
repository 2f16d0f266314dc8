/*
 * Menu choice element built on ChoiceInput that also carries next, icon and description values.
 * Static helpers resolve the text shown for a choice. Textset choices go straight to getTextset.
 * Variable choices read the named session variable and translate its value only when it contains
 * ':'.
 */
package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

public class MenuChoiceInput extends ChoiceInput
{
    public static final String TYPE_RADIO = "Radio";
    public static final String TYPE_DROPDOWN = "Dropdown";
    
    private String next;
    private String icon;
    private String description;
    
    public MenuChoiceInput(String name, String label, String choiceVariable, String choiceTextset, ChoiceType choiceType, String next, String icon, String description)
    {
        // The type passed up is always TYPE_DROPDOWN; this constructor never selects TYPE_RADIO.
        super(name, label, MenuChoiceInput.TYPE_DROPDOWN, choiceVariable, choiceTextset, choiceType);
        this.next = next;
        this.icon = icon;
        this.description = description;
    }

    public String getNext()
    {
        return this.next;
    }
    
    public String getIcon()
    {
        return this.icon;
    }
    
    public String getDescription()
    {
        return this.description;
    }

    public static String getDescriptionTextset(final String name, final SCESession session)
    {
        return ChoiceInput.getTextset(name, session);
    }

    public static String getChoice(final String name, ChoiceType cType, final SCESession session)
    {
        // Any cType other than TEXTSET, including null, falls through to the variable lookup.
        if (cType == ChoiceType.TEXTSET)
            return MenuChoiceInput.getTextset(name, session);

        return MenuChoiceInput.getVariableChoice(name, session);
    }

    private static String getVariableChoice(final String name, final SCESession session)
    {
        // With an empty name or no session there is nothing to look up, so the name itself is
        // returned.
        if (!name.isEmpty() && session != null)
        {
            VariableName varName = new VariableName(name);
            String textId = session.getVariableField(varName).getStringValue();
            // If there is a text id, i.e. there is ":" in the name,
            // then display the text translation for this ID.
            // Otherwise just return the value stored in the variable.
            if (textId.indexOf(":") < 0)
                return textId;
            // For example, a variable holding "Menu:Opt1" is resolved through getTextset, while
            // one holding "Pizza" is returned as is.
            return MenuChoiceInput.getTextset(textId, session);
        }
        return name;
    }

}
