package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.LoggerUtil;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Loads and fills in variable references in a message body.
 */
public class Message {
    SCESession mySession;

    /**
     * Sets the current session object.
     *
     * @param mySession The current session object which contains the calling
     *                  invocation context.
     */
    public void setSession(SCESession mySession) {
        this.mySession = mySession;
    }

    /*
     * Fills in the message body variables
     */
    StringBuilder fillInMessageBodyVariables(StringBuilder msgBody) {
        //parse the message body for variables, they are in the
        //format:_{variable_name}_

        int endBracketLocation = msgBody.lastIndexOf("}_");
        int startBracketLocation = -1;

        while (endBracketLocation > -1) {
            startBracketLocation = msgBody.lastIndexOf("_{", endBracketLocation);
            // An escape needs a character before _{, so a match at index 0 is never treated as
            // escaped.
            if (startBracketLocation > 0) //just check for escaped bracket if there is room to have an escape char
            {
                if (msgBody.charAt(startBracketLocation - 1) == '\\') {
                    msgBody.replace(startBracketLocation - 1, startBracketLocation, "");
                    //leave the escaped variable as is and keep processing the rest of the body
                    endBracketLocation = msgBody.lastIndexOf("}_", startBracketLocation - 2);
                    continue;
                }
            }

            if (startBracketLocation == -1)
            //we ran off the front
            {
                //we processed all vars, this body may contain errors
                //we cannot do anything about this
                break;
            }

            String var = msgBody.substring(startBracketLocation + 2, endBracketLocation);
            LoggerUtil.writeTrace(mySession, 1, "Replacing variable [" + var + "] with its value in the message body.");
            String varValue = getVarValue(var);
            // An unknown or empty variable is left in the body unchanged.
            if (varValue == null) {
                LoggerUtil.writeTrace(mySession,
                        3,
                        "Unable to get variable [" + var + "] value.  Body may be incomplete.");
            } else {
                msgBody.replace(startBracketLocation, endBracketLocation + 2, varValue);
            }

            //get the next location for searching
            endBracketLocation = msgBody.lastIndexOf("}_", startBracketLocation - 1);
        }

        return msgBody;
    }

    /*
     * gets the value of the given variable.
     */
    private String getVarValue(String varName) {
        // check for invalid/emtpy name
        if (varName == null || varName.length() == 0) {
            return null;
        }

        IVariableField field = mySession.getVariableField(new VariableName(varName));
        if (field != null) {
            return field.getStringValue();
        }
        return null;
    }
}
