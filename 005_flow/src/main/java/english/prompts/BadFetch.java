package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "BadFetch": error announcement when a page or resource could not be fetched (Prompts:AnnounceError).
 */
public class BadFetch extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:AnnounceError"));
	}
}
