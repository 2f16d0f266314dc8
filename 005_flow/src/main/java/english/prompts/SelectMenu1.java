package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "SelectMenu1": the first attribute menu: the question (Prompts:AskMenu1) and its choices (Prompts:SelectMenu1).
 */
public class SelectMenu1 extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:AskMenu1"));
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:SelectMenu1"));
	}
}
