package english.prompts;

import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt "ConsultTransferPrompt": the audio played to the caller while a consult transfer is
 * attempted (the transfer's transferaudio). A transfer audio prompt holds exactly one recorded
 * phrase on its first level.
 */
public class ConsultTransferPrompt extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.PHRASE, "WaitToBeTransferred"));
	}
}
