package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "ErrorTransfer": tells the caller the call goes to the default destination (Prompts:ErrorTransfer).
 */
public class ErrorTransfer extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:ErrorTransfer"));
	}
}
