package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "AnnounceUnstaffed": tells the caller that no agent is staffed for the service (Prompts:UnStaffed).
 */
public class AnnounceUnstaffed extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.VARIABLE_TEXT, "Prompts:UnStaffed"));
	}
}
