package english.grammars;

import com.jaltatia.sce.runtime.DynamicGrammar;
import com.jaltatia.sce.runtime.GrammarItem;
import com.jaltatia.sce.runtime.GrammarRule;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * DTMF grammar "MenuDigit": one key 1 to 9, the choice in an attribute menu. The menu
 * nodes check the choice against the size of the menu.
 */
public class MenuDigit extends DynamicGrammar {

	public MenuDigit() {
		setMode("dtmf");
	}

	public void buildGrammar(SCESession session) {
		if (!getColumnIds().isEmpty()) {
			return;
		}
		GrammarRule rule = new GrammarRule("digit");
		for (char key = '1'; key <= '9'; key++) {
			rule.add(new GrammarItem(String.valueOf(key)));
		}
		add(rule);
	}
}
