package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.varoperations.PrepareAAI;

import java.util.Collection;

/**
 * Transfer step in a form. It carries the destination, timeouts, transfer audio and AAI settings,
 * and writes its output through an IOutputGenerator. For AACC transfers it also builds the encoded
 * AAI/UCID string.
 */
public class Transfer extends InputCommon implements IGenerator {

  String destNumber;

  int destType;

  String transferAudio;

  String connectTimeout, maxTime;

  TransferType transferType;

  Form form;

  Prompt xferAudio;

  String aai;

  int aaiType;

  public static final int VARIABLE = 2;

  public static final int CONSTANT = 1;

  public enum TransferType{BLIND, BRIDGED, CONSULTATION}
  public enum Mode{SHARED_UUI,SERVICE_PROVIDER}
  public enum Protocol{SIP, AML}
  
  @Deprecated
  public Transfer(String name, String destNumber, int destType, String transferAudio, String connectTimeout,
      String maxTime, boolean bridged, Collection promptNames, Collection grammarInfos, Form form, String aai,
      int aaiType) {
    // A true bridged flag maps to BRIDGED and false maps to BLIND, so CONSULTATION cannot be
    // reached through this constructor.
    this(name, destNumber, destType, transferAudio, connectTimeout, maxTime, bridged? TransferType.BRIDGED : TransferType.BLIND, promptNames, grammarInfos, form, aai, aaiType);
  }
  
  /**
   * 
   * @param name
   * @param destNumber
   * @param destType
   * @param transferAudio
   * @param connectTimeout
   * @param maxTime
   * @param transferType
   * @param promptNames
   * @param grammarInfos
   * @param form
   * @param aai
   * @param aaiType
   */
  @Deprecated
  public Transfer(String name, String destNumber, int destType, String transferAudio, String connectTimeout,
      String maxTime, TransferType transferType, Collection promptNames, Collection grammarInfos, Form form, String aai,
      int aaiType)  {
    // Passes timeoutType 1 (CONSTANT) and turns off both event conversion and AAI hex encoding.
    this(name, destNumber, destType, transferAudio, connectTimeout, 1, maxTime, transferType, promptNames, grammarInfos, form, aai, aaiType, false, false);
  }
  
  /**
   * 
   * @param name
   * @param destNumber
   * @param destType
   * @param transferAudio
   * @param connectTimeout
   * @param maxTime
   * @param transferType
   * @param promptNames
   * @param grammarInfos
   * @param form
   * @param aai
   * @param aaiType
   * @param convertEventsToErrors
   */
  @Deprecated
  public Transfer(String name, String destNumber, int destType, String transferAudio, String connectTimeout,
    String maxTime,  TransferType transferType, Collection promptNames, Collection grammarInfos, Form form, String aai,
    int aaiType, boolean convertEventsToErrors) {
 this(name, destNumber, destType, transferAudio, connectTimeout, 1, maxTime, transferType, promptNames, grammarInfos, form, aai, aaiType, convertEventsToErrors, false);  
}
  
  /**
   * 
   * @param name
   * @param destNumber
   * @param destType
   * @param transferAudio
   * @param connectTimeout
   * @param timeoutType
   * @param maxTime
   * @param type
   * @param promptNames
   * @param grammarInfos
   * @param form
   * @param aai
   * @param aaiType
   * @param convertEventsToErrors
   * @param hexEncodeAAI will hex encode the AAI for SUU 
   */
  public Transfer(String name, String destNumber, int destType, String transferAudio, String connectTimeout,
    int timeoutType, String maxTime,  TransferType type, Collection promptNames, Collection grammarInfos, Form form, String aai,
    int aaiType, boolean convertEventsToErrors, boolean hexEncodeAAI)  {
  	super(name, grammarInfos, promptNames);
  	this.destNumber = destNumber;
  	this.destType = destType;
  	this.transferAudio = transferAudio;
  	this.connectTimeout = connectTimeout;
  	// Every constructor ends up here and assigns all of these fields, so the field initialisers
  	// further down are always overwritten.
  	this.timeoutType = timeoutType;
  	this.maxTime = maxTime;
  	this.transferType = type;
  	this.form = form;
  	this.aai = aai;
  	this.aaiType = aaiType;
  	this.convertEventsToErrors = convertEventsToErrors;
  	this.hexEncodeAAI = hexEncodeAAI;
  }
  
  
  /**
   * Constructor for transfers to AACC.
   *
   * @param name
   * @param destNumber
   * @param destType
   * @param transferAudio
   * @param connectTimeout
   * @param timeoutType
   * @param maxTime
   * @param type
   * @param promptNames
   * @param grammarInfos
   * @param form
   * @param aai
   * @param aaiType
   * @param convertEventsToErrors
   * @param transferToAACC
   * @param mode
   * @param protocol
   * @param ucidVar
   */
  public Transfer(String name, String destNumber, int destType, String transferAudio, String connectTimeout,
    int timeoutType, String maxTime,  TransferType type, Collection promptNames, Collection grammarInfos, Form form, String aai,
    int aaiType, boolean convertEventsToErrors, boolean transferToAACC, Mode mode, Protocol protocol, String ucidVar)  {
      // hexEncodeAAI is forced to false here, so checkHexEncodeAAI returns the AAI unchanged for
      // transfers built this way.
      this(name, destNumber, destType, transferAudio, connectTimeout, timeoutType, maxTime, type, promptNames, grammarInfos, form, aai, aaiType, convertEventsToErrors, false);
    	this.transferToAACC = transferToAACC;
    	this.mode=mode;
    	this.protocol=protocol;
    	this.ucidVar = ucidVar;
  }
  
  /**
   * Prompts, grammars and the transfer audio are loaded before transferBegin so the generator
   * already sees them. The disconnect handler is written after the prompts and grammars, and
   * before transferEnd.
   */
  public void generate(IOutputGenerator gen) {
  	loadPrompts(gen.getMySession());
    loadGrammars(gen.getMySession());
    if (transferAudio != null) {
      xferAudio = (Prompt) PromptFinder.load(transferAudio, gen.getMySession().getCurrentLanguage(), gen.getMySession());
      // The timing covers only updatePrompt, not the PromptFinder lookup.
      long before = System.currentTimeMillis();
      xferAudio.updatePrompt(gen.getMySession());
      long after = System.currentTimeMillis();
      Performance.update("_jaltatia-update-prompt|Update Prompt", (after - before), gen.getMySession().getServlet()
          .getServletName());
    }
    gen.transferBegin(this, prompts);
    genPrompts(gen);
    genGrammars(gen);
    // The handler always catches connection.disconnect.transfer. It adds "error" only when
    // convertEventsToErrors is set.
    Handler h = new Handler(null, true, "connection.disconnect.transfer", "_event");
		// add error handling for transfer
		if (convertEventsToErrors()) {
			h.addType("error");
		}
    // The submit object comes from the session property dd.form.completedsubmit. It is cast
    // without a check, so that property must hold a Submit or be null.
    h.setSubmitObject((Submit) gen.getMySession().getProperty("dd.form.completedsubmit"));      
    h.setTransfer(this);
    h.generate(gen);
    gen.transferEnd(this);
  }
 
  
  
  
  /**
   * Transfer should convert hangup events to error handling
   */
  boolean convertEventsToErrors = false;
  
  /**
   * hex encode AAI values. For use with Session Unified UUI (SUU)
   */
  boolean hexEncodeAAI = false;
  
  /**
   * Defaults to CONSTANT (1). VARIABLE is 2.
   */
  int timeoutType = CONSTANT;
  
  /**
   * Stays false unless the AACC constructor or setTransferToAACC sets it. While it is false,
   * checkHexEncodeAAIForAACC returns its input unchanged.
   */
  boolean transferToAACC;
  
  Mode mode;
  
  Protocol protocol;
  
  String ucidVar;

  
  /**
   * @deprecated use getTransferType
   */
  @Deprecated
  public boolean isBridged() {
    // A null transferType also returns false.
    return getTransferType() == TransferType.BRIDGED;
  }

  /**
   * @return Returns the connectTimeout.
   */
  public String getConnectTimeout() {
    return connectTimeout;
  }
  
  /**
   * @return Returns the destNumber.
   */
  public String getDestNumber() {
    return destNumber;
  }
 
  /**
   * @return Returns the transferAudio.
   */
  public String getTransferAudio() {
    return transferAudio;
  }

	
	/**
	 * @return Returns the destType.
	 */
	public int getDestType() {
		return destType;
	}

  public Prompt getXferAudio() {
    return xferAudio;
  }
  
  /**
   * @return Returns the maxTime.
   */
  public String getMaxTime() {
    return maxTime;
  }

  /**
   * @param transferAudio The transferAudio to set.
   */
  public void setTransferAudio(String transferAudio) {
    this.transferAudio = transferAudio;
  }

  /**
   * Get the grammars for this input field
   */
	public Collection<IRuntimeGrammar> getGrammars() {
		return grammars;
	}



  /**
   * @return Returns the aai.
   */
  public String getAai() {
    return aai;
  }
  /**
   * @return Returns the aaiType.
   */
  public int getAaiType() {
    return aaiType;
  }
  /**
   * @return Returns the form.
   */
  public Form getForm() {
    return form;
  }
  /**
   * @param form The form to set.
   */
  public void setForm(Form form) {
    this.form = form;
  }
  /**
   * @param aai The aai to set.
   */
  public void setAai(String aai) {
    this.aai = aai;
  }
  /**
   * @param aaiType The aaiType to set.
   */
  public void setAaiType(int aaiType) {
    this.aaiType = aaiType;
  }
  /**
   * @param connectTimeout The connectTimeout to set.
   */
  public void setConnectTimeout(String connectTimeout) {
    this.connectTimeout = connectTimeout;
  }
  /**
   * @param destNumber The destNumber to set.
   */
  public void setDestNumber(String destNumber) {
    this.destNumber = destNumber;
  }
  /**
   * @param destType The destType to set.
   */
  public void setDestType(int destType) {
    this.destType = destType;
  }
  /**
   * @param maxTime The maxTime to set.
   */
  public void setMaxTime(String maxTime) {
    this.maxTime = maxTime;
  }
  public void setXferAudio(Prompt xferAudio) {
    this.xferAudio = xferAudio;
  }
  
  public TransferType getTransferType() {
	return transferType;
}
  public void setTransferType(TransferType transferType) {
	this.transferType = transferType;
}
  
	/**
	 * @return true if hangup events should be juggled for 
	 * error handling
	 */
  public boolean convertEventsToErrors() {
  	return convertEventsToErrors;
  }
  
  /**
   * This method takes the AAI value and encodes it as a hex value.
   * @param aaiStr
   * @return hex encoded string
   */
  public String checkHexEncodeAAI(String aaiStr) {
  	// When hexEncodeAAI is set, aaiStr must be non-null. Otherwise the string is returned as
  	// given, including null.
  	if (hexEncodeAAI) {
  		StringBuffer result = new StringBuffer();
  		result.append("04C8");
			// The length field is twice the character count, padded to at least two lowercase hex
			// digits. For example, "AB" gives "04". A string of 128 characters or more gives three
			// digits.
			result.append(String.format("%02x", 2*aaiStr.length())); //2x length because each char is 2 ascii chars becoming hex
			for (int i=0;i<aaiStr.length();i++) { //now add each char
				int x = aaiStr.charAt(i);
				// Each char becomes its unpadded uppercase hex. For example, "AB" yields
				// "04C8044142;encoding=hex" overall. A char below 0x10 adds only one digit.
				result.append(Integer.toString(x,16).toUpperCase());
			}
			result.append(";encoding=hex");
			return result.toString();
  	} else {
  		return aaiStr;
  	}
   
  }
  
	/**
	 * Encodes the AAI and UCID values for a transfer to AACC.
	 * @param aaiStr
	 * @param ucidStr
	 * @return hex encoded string
	 */
	public String checkHexEncodeAAIForAACC(String aaiStr, String ucidStr) {
		// With AACC under SHARED_UUI: an empty AAI gives "PD,00", and "AB" gives "PD,00;C8,4142".
		// A non-empty UCID appends ";FA," and its encoding. Any other mode, including null, gives
		// "04" plus the hex, e.g. "044142", and leaves an empty AAI empty. ucidStr is read only
		// under SHARED_UUI and must be non-null there.
		String resultStr = aaiStr;
		if (this.transferToAACC) {
			if (mode == Mode.SHARED_UUI) {
				if (aaiStr.length() == 0) {
					resultStr = "PD,00";
				} else {
						resultStr = "PD,00;C8," + stringToHex(aaiStr);
				}
				if (ucidStr.length()>0) {
					resultStr = resultStr + ";FA,"+PrepareAAI.endcodeUcid(ucidStr);
				}
			} else {
				if (aaiStr.length()>0) {
				  resultStr = "04" + stringToHex(aaiStr);
				}
			}
		}
		return resultStr;
	  }

  /**
   * @param data The string to be converted to HEX
   * @return Returns the string in Hexadecimal format.
   */
	public final String stringToHex(String data) {

		// Lowercase and unpadded, unlike checkHexEncodeAAI. For example, "AB" gives "4142", "z"
		// gives "7a", and a newline gives just "a".
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			int x = data.charAt(i);
			result.append(Integer.toString(x, 16));
		}

		return result.toString();
	}
	
  public int getTimeoutType() {
    return timeoutType;
  }
  
  /**
   * @param timeoutType The timeoutType to set.
   */
  public void setTimeoutType(int timeoutType) {
    this.timeoutType = timeoutType;
  }
  
  public boolean isTransferToAACC() {
		return transferToAACC;
	}

	public void setTransferToAACC(boolean transferToAACC) {
		this.transferToAACC = transferToAACC;
	}


  public void setMode(Mode mode) {
	this.mode = mode;
	}

  public Mode getMode() {
	return mode;
	}

  public void setProtocol(Protocol protocol) {
	this.protocol = protocol;
  }
  
  public Protocol getProtocol() {
	return protocol;
  }

  public void setUcidVar(String ucidVar) {
	this.ucidVar = ucidVar;
}

  public String getUcidVar() {
	return ucidVar;
  }
}
