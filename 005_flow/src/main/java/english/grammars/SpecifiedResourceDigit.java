package english.grammars;

import com.jaltatia.sce.runtime.DynamicGrammar;
import com.jaltatia.sce.runtime.GrammarItem;
import com.jaltatia.sce.runtime.GrammarRule;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * DTMF grammar "SpecifiedResourceDigit": the agent type, one key 1 to 3 (1 any agent of the
 * service, 2 a required agent, 3 a preferred agent; the values of RequestType).
 */
public class SpecifiedResourceDigit extends DynamicGrammar {

	public SpecifiedResourceDigit() {
		setMode("dtmf");
	}

	public void buildGrammar(SCESession session) {
		if (!getColumnIds().isEmpty()) {
			return;
		}
		GrammarRule rule = new GrammarRule("digit");
		for (char key = '1'; key <= '3'; key++) {
			rule.add(new GrammarItem(String.valueOf(key)));
		}
		add(rule);
	}
}
