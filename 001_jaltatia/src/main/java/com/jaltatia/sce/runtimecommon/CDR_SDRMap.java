package com.jaltatia.sce.runtimecommon;

/**
 * Call/session detail record of one session: pages rendered and how the session ended. Written to the report log
 * when the session is removed.
 */
public class CDR_SDRMap
{
	private int interactions;
	private String endType;

	/**
	 * Counts one rendered page.
	 */
	public synchronized void addInteraction()
	{
		interactions++;
	}

	/**
	 * Marks the session as ended by a disconnect.
	 */
	public synchronized void setDisconnectEndType()
	{
		endType = "disconnect";
	}

	synchronized int getInteractions()
	{
		return interactions;
	}

	synchronized String getEndType()
	{
		return endType;
	}
}
