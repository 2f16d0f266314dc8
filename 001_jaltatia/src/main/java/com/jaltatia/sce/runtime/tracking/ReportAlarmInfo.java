package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * This element is used by to report alarm. 
 *
 */
public class ReportAlarmInfo extends Trackable
{
    /**
     * The variable name is wrapped once at construction and reused on every trackItems call.
     */
    private VariableName variableName;
    private String reason;
    private String level;

    private final boolean logAlarm;
    /**
     * Variable name to store the Alarm Offset 
     */
    public static final String ALARM_OFFSET = "jaltatiaAlarmOffset";

    /**
     * Builds the report alarm information.
     * @param level - Alarm level
     * @param reason - Alarm message
     * @param variableName - variable name
     * @param logAlarm - whether the alarm is logged
     */
    public ReportAlarmInfo(String level, String reason, String variableName, boolean logAlarm) 
    {
        this.logAlarm = logAlarm;
    	this.variableName = new VariableName(variableName);
        this.reason = reason;
        this.level = level;
    }
    
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.tracking.Trackable#trackItems(com.jaltatia.sce.runtimecommon.SCESession)
	 */
    public void trackItems(SCESession mySession) 
    {
        IReportInfo writer = mySession.getReportOutput();
       
		// An optional session variable adjusts the level: offsets 1 to 9 append that text, so
		// level "X" with offset "3" becomes "X3". Zero leaves the level alone silently; any other
		// number or a non-numeric value only logs a warning.
		IVariableField alarmOffSetField = mySession.getVariableField(ReportAlarmInfo.ALARM_OFFSET);
		if(alarmOffSetField != null) {
			String offSet = alarmOffSetField.getStringValue();
			try {
				int off = Integer.parseInt(offSet);
				if ((off > 0) && (off <= 9)) {
					// The text as read is appended, not the parsed number, so "03" appends "03".
					level += offSet;
				} else if (off != 0){
					writer.reportAlarm("Warning","Invalid Alarm Offset :" + offSet ,"" ,"", true );
				}
			} catch(Exception e) {
				writer.reportAlarm("Warning","Invalid Alarm Offset :" + offSet ,"" ,"", true );
			}
		}
		StringBuffer sb = new StringBuffer();
		formatVariable(mySession, variableName, sb);
		// Lifecycle adapters are notified before the session's report writer, and both get the
		// same adjusted level.
		ReportEventAdapter.reportAlarm(mySession, level, reason, variableName.toString(), sb.toString(), logAlarm);
		writer.reportAlarm(level, reason, variableName.toString(), sb.toString(), logAlarm);
	}
}
