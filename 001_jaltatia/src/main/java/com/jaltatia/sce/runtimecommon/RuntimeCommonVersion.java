package com.jaltatia.sce.runtimecommon;

/**
 * Version of the runtime common library.
 */
public class RuntimeCommonVersion
{
	private static final String VERSION = "07.23.08.03";

	public static String getVersion()
	{
		return VERSION;
	}

	public static final String[] getPatchInfo()
	{
		return new String[0];
	}
}
