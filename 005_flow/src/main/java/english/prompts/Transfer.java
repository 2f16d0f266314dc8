package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "Transfer": tells the caller the call is being transferred to an agent (Prompts:Transfer).
 */
public class Transfer extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:Transfer"));
	}
}
