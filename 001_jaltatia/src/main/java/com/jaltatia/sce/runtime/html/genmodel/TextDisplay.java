/*
 * Turns a named prompt into a JSON description of display elements for a web form. The prompt is
 * loaded for the session's current language and refreshed against the session. Its elements are
 * then read and mapped to label, type and value entries. Some values are read from session
 * variables and escaped with escapeJson. With NameType.VARIABLE, the prompt name is first read
 * from a session variable.
 */
package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.List;

/**
 * TextDisplay is a display element that shows the text of a prompt to the user.
 * 
 * The name is either a prompt name or, for NameType.VARIABLE, the name of
 * a variable whose value is the prompt name.
 */

public class TextDisplay extends Element
{

    /**
     * CONST uses the stored name as the prompt name; VARIABLE treats it as a variable whose field
     * value gives the prompt name.
     */
    public enum NameType
    {
        CONST,
        VARIABLE,
    };
    
    private String promptName;
    /**
     * Stays CONST when the one-argument constructor is used.
     */
    private NameType type = NameType.CONST;
    
    public TextDisplay(String name)
    {
        this.promptName = name;
    }
    
    public TextDisplay(String name, NameType type)
    {
        this.promptName = name;
        this.type = type;
    }
    
    public NameType getNameType()
    {
        return this.type;
    }
    
    /**
     * Any type other than VARIABLE, including null, yields the CONST string.
     */
    public String getNameTypeString()
    {
        if (this.type == NameType.VARIABLE)
            return "TextDisplay.NameType.VARIABLE";
        return "TextDisplay.NameType.CONST";
    }
    
    @Override
    public String getLabel()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return this.promptName;
    }

    public List<PromptElement> getPromptElements( SCESession mySession )
    {
        // The stored name is passed as a prompt name as it is.
        return getPromptElements(mySession, this.promptName);
    }
    
    public static List<PromptElement> getPromptElements(final SCESession mySession, final String promptName) 
    {
        // The session's current language decides which version of the prompt is loaded.
        String language = mySession.getCurrentLanguage();
        IRuntimePrompt prompt = PromptFinder.load(promptName, language, mySession);
        // Refreshes the prompt against the session before its elements are read.
        prompt.updatePrompt(mySession);
        
        // The elements are only available on the concrete Prompt class.
        Prompt realPrompt = (Prompt)prompt;
        
        return realPrompt.getElements(1);
    }
    
    public static List<PromptElement> getPromptElements(final SCESession mySession, final String promptName, final NameType nameType) 
    {
        String name = promptName;
        // Example: for VARIABLE with promptName "x", the prompt loaded is the one named by the
        // value of variable x.
        if (nameType == NameType.VARIABLE)
            name = mySession.getVariableFieldValue(promptName);
        return getPromptElements(mySession, name);
    }

    /**
     * Gets a JSON string representation of a prompt.
     * 
     * @param session SCESession object
     * @param promptName prompt name, or variable name for NameType.VARIABLE
     * @param nameType how promptName is to be resolved
     * @return The JSON string.
     */
    public static String toJsonString(SCESession session, String promptName, NameType nameType)
    {
        String name = promptName;
        if (nameType == NameType.VARIABLE)
            name = session.getVariableFieldValue(promptName);
        
        return toJsonString(session, name);
    }
    
    /** 
     * Gets a JSON string representation of a prompt.
     * 
     * @param session SCESession object
     * @param promptName prompt name
     * @return The JSON string.
     */
    public static String toJsonString(SCESession session, String promptName)
    {
        // Builds {"inputtype":"display","name":"…","elements":[…]} by hand, with the prompt name
        // written unescaped.
        StringBuffer jsonSb = new StringBuffer("{" +
                "\"inputtype\":\"display\"," +
                "\"name\":\"");
        jsonSb.append(promptName);
        jsonSb.append("\",");
        
        jsonSb.append("\"elements\":[{");
        
        // The first element gets no prefix because "{" is already written after "[". Later ones
        // get ",{", so two elements give [{…},{…}].
        String prefix = "";
        for(PromptElement element : getPromptElements(session, promptName))
        {
            jsonSb.append(prefix);
            prefix = ",{";
            String value = "";

            // element types: 17 labelled web element, 18 html, 3 variable text
            if (element.getType() == 17)
            {
                // For a labelled web element, the element's own value is a variable name, and the
                // variable's content becomes the JSON value.
                jsonSb.append("\"label\":\"").append(element.getLabel()).append("\",");
                jsonSb.append("\"type\":\"").append(element.getWebElemType()).append("\",");
                
                IVariableField field = 
                    session.getVariableField(new VariableName(element.getValue()));
                
                // Variable content is escaped because it is placed inside a JSON string literal.
                value = escapeJson(field.getStringValue());
            }
            else if (element.getType() == 18)
            {
                jsonSb.append("\"type\":\"html\",");
                // An HTML element's value is its content itself and is written as it is.
                value = element.getValue();
            }
            else if (element.getType() == 3)
            {
                jsonSb.append("\"type\":\"text\",");
                
                IVariableField field = 
                    session.getVariableField(new VariableName(element.getValue()));
                
                value = escapeJson(field.getStringValue());
            }

            // Every element ends with a value entry. An element of any other type gets only
            // "value":"".
            jsonSb.append("\"value\":\"").append(value).append("\"}");
        }
        
        jsonSb.append("]");
        jsonSb.append("}");
        return jsonSb.toString();
    }
    
    @Override
    public String toJsonString(WebForm form, SCESession session)
    {
        // The form argument does not affect the output.
        return TextDisplay.toJsonString(session, this.getName());
    }

    public static String escapeJson(String value)
    {
        // String.valueOf turns a null value into the text "null".
        String text = String.valueOf(value);
        // Sixteen spare characters leave room for a few escapes without regrowing the buffer.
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
