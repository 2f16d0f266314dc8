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

	/** the highest key of the menu */
	private final char lastKey;

	public MenuDigit() {
		this('9');
	}

	/**
	 * @param lastKey the highest key of the menu, the keys are 1 to lastKey
	 */
	protected MenuDigit(char lastKey) {
		this.lastKey = lastKey;
		setMode("dtmf");
	}

	public void buildGrammar(SCESession session) {
		if (!getColumnIds().isEmpty()) {
			return;
		}
		GrammarRule rule = new GrammarRule("digit");
		for (char key = '1'; key <= lastKey; key++) {
			rule.add(new GrammarItem(String.valueOf(key)));
		}
		add(rule);
	}
}
