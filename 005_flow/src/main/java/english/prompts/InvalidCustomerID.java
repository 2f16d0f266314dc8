package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "InvalidCustomerID": tells the caller the customer number was not understood (Prompts:InvalidCustomerID).
 */
public class InvalidCustomerID extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:InvalidCustomerID"));
	}
}
