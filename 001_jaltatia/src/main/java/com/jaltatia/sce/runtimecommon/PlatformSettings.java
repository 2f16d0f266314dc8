package com.jaltatia.sce.runtimecommon;

/**
 * Platform the call runs on (Desktop, Voice Portal, Experience Portal, IR, MPS), its ASR, VoiceXML level and DTMF
 * grammar mode. Changeable for one session by posted parameters.
 */
public class PlatformSettings
{
	/** how DTMF grammars are written */
	public enum DTMFMode
	{
		NATIVE, LOCAL_SRGS_LITERALS, LOCAL_SRGS_SISR
	}

	private String platform;
	private String asr;
	private final String vxml;

	/**
	 * @param platform platform name, "Desktop" when null
	 * @param asr ASR vendor (a key of SCERT.ASR_TYPES_MAP), "Nuance" when null
	 * @param vxml VoiceXML level, "2.1" when null
	 */
	public PlatformSettings(String platform, String asr, String vxml)
	{
		this.platform = platform == null ? "Desktop" : platform;
		this.asr = asr == null ? "Nuance" : asr;
		this.vxml = vxml == null ? "2.1" : vxml;
	}

	public String getPlatform()
	{
		return platform;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}

	public String getASR()
	{
		return asr;
	}

	public void setASR(String asr)
	{
		this.asr = asr;
	}

	public String getVxml()
	{
		return vxml;
	}

	/**
	 * @return separator of posted collection values
	 */
	public char getCollectionSeparator()
	{
		return '|';
	}

	/**
	 * @return how DTMF grammars are written: natively by the platform
	 */
	public DTMFMode getDTMFNative()
	{
		return DTMFMode.NATIVE;
	}
}
