package english.grammars;

import com.jaltatia.sce.runtime.Grammar;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

/**
 * DTMF grammar "CustomerDigit": the customer (account) number as a string of keys, the
 * platform's builtin DTMF digits grammar. When Properties:AccountLength holds a number the
 * caller must key exactly that many digits.
 */
public class CustomerDigit extends Grammar {

	/** the session variable field holding the number of digits of an account number */
	private static final String ACCOUNT_LENGTH = "Properties:AccountLength";

	public CustomerDigit() {
		setBuiltin(true);
		setMode("dtmf");
		setBuiltinMode("dtmf");
		setType("digits");
	}

	public void updateGrammar(SCESession mySession) {
		IVariableField field = mySession.getVariableField(new VariableName(ACCOUNT_LENGTH));
		String length = (field == null) ? null : field.getStringValue();
		if (length != null && length.trim().matches("[1-9][0-9]*")) {
			setOptions("length=" + length.trim());
		} else {
			setOptions(null);
		}
	}
}
