package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "SelectCustomerID": asks the caller to key in the customer number (Prompts:AskCustomerID).
 */
public class SelectCustomerID extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:AskCustomerID"));
	}
}
