package com.jaltatia.sce.runtime.varoperations;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IEvaluatable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * Data action encoding user to user information (AAI) for a transfer.
 * In "Shared" mode the result is the shared UUI form
 * <code>PD,00;C8,&lt;hex data&gt;;FA,&lt;hex ucid&gt;</code>, the ucid coming from
 * <code>session:ucid</code>; otherwise it is <code>04&lt;hex data&gt;</code>.
 */
public class PrepareAAI extends Debugging implements IEvaluatable {

	/** the mode of the shared UUI encoding */
	public static final String SHARED = "Shared";

	private String mode;
	private String inputVar;
	private String outputVar;

	/**
	 * @param mode "Shared" for shared UUI
	 * @param arg2 unused
	 * @param arg3 unused
	 * @param arg4 unused
	 * @param inputVar the variable holding the data to send
	 * @param outputVar the variable receiving the encoded AAI
	 */
	public PrepareAAI(String mode, String arg2, String arg3, String arg4, String inputVar, String outputVar) {
		this.mode = mode;
		this.inputVar = inputVar;
		this.outputVar = outputVar;
	}

	/**
	 * Encodes the input variable into the output variable.
	 */
	@Override
	public void evaluate(IRuntimeSession mySession) {
		IVariableField input = mySession.getVariableField(new VariableName(inputVar));
		IVariableField output = mySession.getVariableField(new VariableName(outputVar));
		if (input == null || output == null) {
			mySession.throwRTException("PrepareAAI: variable " + (input == null ? inputVar : outputVar)
					+ " is not defined");
		}
		String data = input.getStringValue();
		if (data == null) {
			data = "";
		}
		String result;
		if (SHARED.equalsIgnoreCase(mode)) {
			result = data.length() == 0 ? "PD,00" : "PD,00;C8," + toHex(data);
			IVariableField ucid = mySession.getVariableField("session", "ucid");
			String ucidValue = ucid == null ? null : ucid.getStringValue();
			if (ucidValue != null && ucidValue.matches("\\d{20}")) {
				result = result + ";FA," + endcodeUcid(ucidValue);
			}
		} else {
			result = data.length() == 0 ? "" : "04" + toHex(data);
		}
		output.setValue(result);
	}

	/**
	 * Encodes a 20 digit decimal ucid (5 digits node, 5 digits sequence,
	 * 10 digits time stamp) into 16 hexadecimal characters (4, 4 and 8).
	 *
	 * @param ucid the decimal ucid
	 * @return the hexadecimal ucid
	 */
	public static String endcodeUcid(String ucid) {
		long node = Long.parseLong(ucid.substring(0, 5));
		long seq = Long.parseLong(ucid.substring(5, 10));
		long stamp = Long.parseLong(ucid.substring(10));
		return String.format("%04X%04X%08X", node, seq, stamp);
	}

	private static String toHex(String data) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			result.append(Integer.toString(data.charAt(i), 16));
		}
		return result.toString();
	}
}
