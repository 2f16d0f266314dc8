/*
 * Parses a date-time string with a configurable SimpleDateFormat pattern and stores the resulting
 * Date in a destination session variable. The input comes from a source variable when one is
 * named, otherwise from a non-empty constant string, and otherwise the current time is used.
 */
package com.jaltatia.sce.runtime.datetime;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertDatetimeString extends Debugging implements IEvaluatable {

    private String srcVarName;
    private String constantStr;
    private String format;
    private String destVarName;

    public ConvertDatetimeString(String srcVarName, String constantStr, String format, String destVarName) {
        this.srcVarName    = srcVarName;
        this.constantStr   = constantStr;
        this.format        = format;
        this.destVarName   = destVarName;
    }

    @Override
    public void evaluate(IRuntimeSession session) {
        if(session.isTraceEnabled())
            session.getTraceOutput().writeln(2, "Convert datetime string from [" + srcVarName + "] using format " + format);

        //get variable;
        IVariableField srcVar=null, destVar=null;
        if(srcVarName != null) 
        srcVar = session.getVariableField(new VariableName(srcVarName));
        destVar = session.getVariableField(new VariableName(destVarName));

        // A new formatter is built on each call from the configured pattern. The branches below
        // pick the input in a fixed order: source variable, then non-empty constant, then the
        // current time.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
                if(srcVar != null)
            date = sdf.parse(srcVar.getStringValue());
         else if (constantStr != null && constantStr.length() != 0)     
            date = sdf.parse(constantStr);
            else
                date = new Date();
        } catch(ParseException e) {
            // When parsing fails, date stays null, so the destination below is set to null rather
            // than left unchanged.
            session.getTraceOutput().writeln(4, "Error converting datetime string - " + e);
        }

        destVar.setValue(date);
    }

}
