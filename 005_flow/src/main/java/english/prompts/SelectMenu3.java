package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "SelectMenu3": the choice of agent type: the question (Prompts:AskMenu3) and its choices (Prompts:SelectMenu3).
 */
public class SelectMenu3 extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:AskMenu3"));
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:SelectMenu3"));
	}
}
