/*
 * Splits a Date held in a source session variable into the named fields of a destination date
 * variable and a destination time variable, the reverse of ConvertDatetimeVar. The Date is loaded
 * into a Calendar built for the session's language-country locale. Each field is written only when
 * the destination variable has it, so variables with only some of the fields still work. Text
 * fields such as the month and weekday names come out in that locale.
 */
package com.jaltatia.sce.runtime.datetime;

import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** - Copy value from a datetime object to DD date/time variables.
 */
public class SetDatetimeVar extends Debugging implements IEvaluatable {

    private String srcDateVarName;
    private String destDateVarName;
    private String destTimeVarName;

    //constructor
    public SetDatetimeVar (String srcDateVarName, String destDateVarName, String destTimeVarName) {
        this.srcDateVarName = srcDateVarName;
        this.destDateVarName = destDateVarName;
        this.destTimeVarName = destTimeVarName;
    }

    //evaluate the activity
    @Override
    public void evaluate(IRuntimeSession session) {
        if(session.isTraceEnabled())
            session.getTraceOutput().writeln(2, "Set datetime object value to DD variables.");

        String localString = Toolkit.getCurrentLanguageLocalization((SCESession) session);
        // Expects language-country form, such as en-US, split on the hyphen.
        String[] langCountry = localString.split("-");
        Locale locale = new Locale(langCountry[0], langCountry[1]);

        //get data variable with Date type
        IVariableField srcDateVarField = session.getVariableField(new VariableName(srcDateVarName));
        Object value = srcDateVarField.getObjectValue();
        // A null or non-Date value is traced and ends the activity before any destination field is
        // touched.
        if(!(value instanceof Date)) {
            session.getTraceOutput().writeln(4,  srcDateVarName + " does not contain date object.");
            return;
        }
        Date date = (Date)value;

        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTime(date);

        //get dd date variable
        IVariable ddDateVar = null; IVariableField field =null;
        // Either destination name may be null, in which case that half of the copy is skipped.
        if(destDateVarName != null)
            ddDateVar = session.getVariable(destDateVarName);
        if(ddDateVar != null){
            IComplexVariable complexVariable = ddDateVar.getComplexVariable();
            field = complexVariable.getField("year");
            if(field != null) field.setValue(calendar.get(Calendar.YEAR));
            field = complexVariable.getField("month");
            if(field != null) {
                // Four or more M letters give the full month name in the locale. The monthinyear
                // field below holds the month number instead, with Calendar's zero-based month
                // shifted up by one.
                SimpleDateFormat format = new SimpleDateFormat("MMMMMMMM", locale);  //month, in full text form
                field.setValue(format.format(date));
            }
            field = complexVariable.getField("monthinyear");
            if(field != null) field.setValue(calendar.get(Calendar.MONTH) + 1);
            field = complexVariable.getField("dayofmonth");
            if(field != null) field.setValue(calendar.get(Calendar.DATE));
            field = complexVariable.getField("dayofweek");
            if(field != null) {
                // Four or more E letters give the full weekday name. The dayofweeknum field below
                // holds Calendar's number, where Sunday is 1 and Saturday is 7.
                SimpleDateFormat format = new SimpleDateFormat("EEEEEEEEE", locale); //day in week text in the local language
                field.setValue(format.format(date));
            }
            field = complexVariable.getField("dayofweeknum");
            if(field != null) field.setValue(calendar.get(Calendar.DAY_OF_WEEK));
            field = complexVariable.getField("dayofyear");
            if(field != null) field.setValue(calendar.get(Calendar.DAY_OF_YEAR));
        }

        //get dd time variable
        if(destTimeVarName != null) {
        IVariable ddTimeVar = session.getVariable(destTimeVarName);
        if(ddTimeVar != null) {
            IComplexVariable complexVariable = ddTimeVar.getComplexVariable();
            field = complexVariable.getField("hour");
            // HOUR_OF_DAY is the 24-hour value, 0 to 23, so 1 PM is stored as 13.
            if(field != null) field.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            field = complexVariable.getField("minute");
            if(field != null) field.setValue(calendar.get(Calendar.MINUTE));
            field = complexVariable.getField("second");
            if(field != null) field.setValue(calendar.get(Calendar.SECOND));
            field = complexVariable.getField("millisecond");
            if(field != null) field.setValue(calendar.get(Calendar.MILLISECOND));
            field = complexVariable.getField("timezone");
            if(field != null) {
                // Z formats the offset in RFC 822 form, such as -0500, which is the form
                // ConvertDatetimeVar parses back with its Z pattern.
                SimpleDateFormat format = new SimpleDateFormat("Z", locale); //time zone
                field.setValue(format.format(date));
            }
        }
        }
    }
}
