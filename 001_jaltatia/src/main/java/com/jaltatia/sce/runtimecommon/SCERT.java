package com.jaltatia.sce.runtimecommon;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime constants shared by the runtime and the generators.
 */
public class SCERT
{
	/** ASR vendor name -> grammar generation type */
	public static final Map<String, String> ASR_TYPES_MAP;

	/** grammar generation type -> grammar file suffix */
	public static final Map<String, String> ASR_FILE_TYPES_MAP;

	/** value of the "com.jaltatia.asr.vendor" property -> ASR vendor name */
	public static final Map<String, String> ASR_EP_OD_TYPES_MAP;

	/** platforms whose DTMF grammars must be native */
	public static final Collection<String> PLATFORM_TYPES_REQUIRENATIVE =
		Collections.unmodifiableList(Arrays.asList("IR", "MPS"));

	/** field names of the date variable */
	public static final String[] DATE_FIELDS = {"audio", "dayofmonth", "dayofweek", "dayofweeknum", "dayofyear", "month",
		"monthinyear", "year"};

	static
	{
		Map<String, String> asr = new HashMap<String, String>();
		asr.put("Nuance", "Nuance OSR");
		asr.put("IBM WVS", "IBM");
		asr.put("Google", "Google Speech");
		asr.put("Loquendo", "SRGS-SISR");
		asr.put("Microsoft", "SRGS-SISR");
		asr.put("Generic SRGS-SISR", "SRGS-SISR");
		asr.put("Generic SRGS-Literals", "SRGS-Literals");
		ASR_TYPES_MAP = Collections.unmodifiableMap(asr);

		Map<String, String> files = new HashMap<String, String>();
		files.put("Nuance OSR", "nuance");
		files.put("IBM", "ibm");
		files.put("Google Speech", "google");
		files.put("SRGS-Literals", "literals");
		files.put("SRGS-SISR", "sisr");
		ASR_FILE_TYPES_MAP = Collections.unmodifiableMap(files);

		Map<String, String> vendors = new HashMap<String, String>();
		vendors.put("nuance", "Nuance");
		vendors.put("ibm", "IBM WVS");
		vendors.put("google", "Google");
		vendors.put("loquendo", "Loquendo");
		vendors.put("microsoft", "Microsoft");
		ASR_EP_OD_TYPES_MAP = Collections.unmodifiableMap(vendors);
	}
}
