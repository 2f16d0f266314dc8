package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "SelectMenu2": the second attribute menu: the question (Prompts:AskMenu2) and its choices (Prompts:SelectMenu2).
 */
public class SelectMenu2 extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:AskMenu2"));
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:SelectMenu2"));
	}
}
