package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "RuntimeError": error announcement on a runtime error of the browser or the server (Prompts:AnnounceError).
 */
public class RuntimeError extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:AnnounceError"));
	}
}
