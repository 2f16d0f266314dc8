package formtest.grammars;

import com.jaltatia.sce.runtime.Grammar;

/**
 * Grammar of FormRenderingTest: the platform's builtin DTMF digits.
 */
public class Digits extends Grammar {

	public Digits() {
		setBuiltin(true);
		setMode("dtmf");
		setBuiltinMode("dtmf");
		setType("digits");
	}
}
