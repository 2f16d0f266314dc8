/*
 * Declares the sink for reports, alarms and breadcrumbs; callers can check isBreadCrumbEnabled
 * before building breadcrumb data.
 */
package com.jaltatia.sce.runtimecommon;

/**
 * Writer of reports, alarms and breadcrumbs.
 */
public interface IReportInfo
{
	void report(String level, String type, String transactionName, String reason, String variableName, String variableData);

	void reportAlarm(String level, String reason, String variableName, String variableData, boolean logAlarm);

	void reportBreadcrumb(String type, String reason, String variableName, String variableData);

	boolean isBreadCrumbEnabled();
}
