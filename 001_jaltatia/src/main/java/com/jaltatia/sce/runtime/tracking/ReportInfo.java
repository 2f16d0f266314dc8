package com.jaltatia.sce.runtime.tracking;

import com.jaltatia.sce.runtimecommon.IReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * This element is used by to report information to the site administrator.
 */
public class ReportInfo extends Trackable
{
    private VariableName variableName;
    private String reason;
    private String transactionName;
    private String level;
    private String type;

    /**
     * Builds the report information. 
     * @param type - Report type
     * @param level - Variable depth of information
     * @param transactionName - Transaction name
     * @param reason - Error message
     * @param variableName - variable name
     */
    public ReportInfo(String type, String level, String transactionName, String reason, String variableName) 
    {
    	this.variableName = new VariableName(variableName);
        this.reason = reason;
        this.transactionName = transactionName;
        this.level = level;
        this.type = type;
    }
    
	/* (non-Javadoc)
	 * @see com.jaltatia.sce.runtime.tracking.Trackable#trackItems(com.jaltatia.sce.runtimecommon.SCESession)
	 */
    public void trackItems(SCESession mySession) 
    {
        IReportInfo writer = mySession.getReportOutput();

    	StringBuffer sb = new StringBuffer();
		formatVariable(mySession, variableName, sb);
		ReportEventAdapter.report(mySession, level, transactionName, reason, variableName.toString(), sb.toString());
		writer.report(level, type, transactionName, reason, variableName.toString(), sb.toString());
        
    }
    /**
     * This method generates an alarm
     */
	public static void alarm(String depth, String description, Throwable e, SCESession mySession) {
		IReportInfo writer = mySession.getReportOutput();
		StringBuffer sb = new StringBuffer();
		sb.append(description);
		sb.append("\r\n");
		formatException(e, sb);
		ReportEventAdapter.report(mySession, depth, "", e.toString(), "Exception stack trace", sb.toString());
		writer.report(depth, "In Progress", "", e.toString(), "Exception stack trace", sb.toString());
	}

	/**
	 * This method generates an alarm
	 */
	public static void alarm(String depth, Throwable e, SCESession mySession) {
		IReportInfo writer = mySession.getReportOutput();
		StringBuffer sb = new StringBuffer();
		formatException(e, sb);
		ReportEventAdapter.report(mySession, depth, "", e.toString(), "Exception stack trace", sb.toString());
		writer.report(depth, "In Progress", "", e.toString(), "Exception stack trace", sb.toString());
	}
	
	/**
	 * This method generates an alarm with custom message
	 */
	public static void alarm(String depth, String description, SCESession mySession) {
		IReportInfo writer = mySession.getReportOutput();
		StringBuffer sb = new StringBuffer();
		sb.append(description);
		ReportEventAdapter.report(mySession, depth, "", sb.toString(), "", "");
		writer.report(depth, "In Progress", "", sb.toString(), "", "");
	}
	
}
