/*
 * Builds a Date from a structured date variable and a structured time variable, then stores it in
 * a destination session variable. It reads named fields such as year, month, hour and timezone
 * from those variables. If no date input is given, today in the session's locale is used, and if
 * no time input is given, midnight is used. The parts are joined into a text string and parsed
 * back with SimpleDateFormat, so a bad value leaves the destination null and writes a trace
 * message.
 */
package com.jaltatia.sce.runtime.datetime;

import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * - Convert DD variable to a datetime object
 * DD variable is the System.date or System.time.
 * Or we can use other variable of type Date.
 */
public class ConvertDatetimeVar extends Debugging implements IEvaluatable {
    private String destDateVarName;
    private String srcDateVarName;
    private String srcTimeName;
    

    /**constructor */
    public ConvertDatetimeVar(String srcDateVarName, String srcTimeName, String destDateVarName) {
        this.srcDateVarName = srcDateVarName;
        this.srcTimeName = srcTimeName;
        this.destDateVarName = destDateVarName;
        
    }

    /*evaluate the activity */
    @Override
    public void evaluate(IRuntimeSession mySession) {
        if(mySession.isTraceEnabled())
            mySession.getTraceOutput().writeln(2, "Setting Datetime to [" + destDateVarName + "]");

        IVariable dateVar = null;
        IVariable timeVar = null;
        // Either source name may be null. The matching variable then stays null, and the defaults
        // below apply.
        if(srcDateVarName != null)
        dateVar = mySession.getVariable(srcDateVarName);
        if(srcTimeName != null)
        timeVar = mySession.getVariable(srcTimeName);

       String localString = Toolkit.getCurrentLanguageLocalization((SCESession) mySession);
       // Expects a localization string in language-country form, such as en-US: the part before
       // the hyphen becomes the language and the part after it the country.
       String[] langCountry = localString.split("-");
       Locale locale = new Locale(langCountry[0], langCountry[1]);
       Calendar calendar = Calendar.getInstance(locale);
       int day = calendar.get(Calendar.DAY_OF_MONTH);
       // Calendar months are zero-based, so January (0) becomes 1 to match the MM pattern used
       // below.
       int month = calendar.get(Calendar.MONTH) + 1; 
       int year = calendar.get(Calendar.YEAR);
       
       if(dateVar != null) {
          year = getIntValue(dateVar.getComplexVariable().getField("year"));
          // A date variable may expose the month as monthinyear or month, and the day as day or
          // dayofmonth. The first name found wins, and a field that is absent under both names
          // reads as 0 through getIntValue.
          IVariableField monthField = dateVar.getComplexVariable().getField("monthinyear");
          if(monthField == null) monthField = dateVar.getComplexVariable().getField("month");
          month = getIntValue(monthField);
          IVariableField dayField = dateVar.getComplexVariable().getField("day");
          if(dayField == null) dayField = dateVar.getComplexVariable().getField("dayofmonth");
          day = getIntValue(dayField);
       }


       int hour = 0;
       int minute = 0;
       int second = 0;
       int millisec = 0;
       IVariableField timezone = null;
       if(timeVar != null) {
          hour = getIntValue(timeVar.getComplexVariable().getField("hour"));
          minute = getIntValue(timeVar.getComplexVariable().getField("minute"));
          second = getIntValue(timeVar.getComplexVariable().getField("second"));
          millisec = getIntValue(timeVar.getComplexVariable().getField("millisecond"));
          timezone = timeVar.getComplexVariable().getField("timezone");
       } 

       String format = "yyyy/MM/dd kk:mm:ss.S";
       StringBuffer sb = new StringBuffer();
       sb.append(year).append("/").append(month).append("/").append(day);
       sb.append(" ");
       // Numbers are appended without padding, so hour 9 and minute 5 give 9:5. This still parses,
       // because SimpleDateFormat accepts fewer digits than the pattern letters when parsing
       // numeric fields.
       sb.append(hour).append(":").append(minute).append(":").append(second).append(".").append(millisec);
       // The Z pattern is added only when the timezone value is non-empty, and that value must
       // then be in a form Z parses, such as -0500. Otherwise parsing uses the default time zone.
       if(timezone != null && timezone.getStringValue().length() > 0 ) {
          format += " Z";
          sb.append(" " + timezone.getStringValue());
       }
       SimpleDateFormat sdf = new SimpleDateFormat(format); 
       Date date = null;
       try {
         date = sdf.parse(sb.toString());
       } catch (Exception e) {
          mySession.getTraceOutput().writeln(4, "Error parsing datetime input - " + sb + " using format " + format);	
       }
      
       IVariableField field = mySession.getVariableField(new VariableName(destDateVarName));
       field.setValue(date);

       //output date to application log
       DateFormat df = DateFormat.getInstance();
       String dateString = null;
       if(date != null)
           dateString = df.format(date);
       if(mySession.isTraceEnabled())
         mySession.getTraceOutput().writeln(2, "Datetime " + dateString + " got set.");

    }

    /**
     * Reads a field as an int. A missing field, or a field holding the __DD_NULL marker text,
     * gives 0 instead of being passed to getIntValue.
     */
    private int getIntValue(IVariableField field) {
       int value = 0;
       if(field == null) return value;
       String valueStr = field.getStringValue();
       if(valueStr.equals("__DD_NULL")) {
          value = 0;
       } else {
       value = field.getIntValue();
       }
       return value;
    }
}
