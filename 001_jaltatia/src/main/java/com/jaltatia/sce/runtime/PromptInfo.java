package com.jaltatia.sce.runtime;

/**
 * A prompt together with the level of it that is to be played.
 */
class PromptInfo {
	private int promptLevel;
	private IRuntimePrompt prompt;

	PromptInfo(int promptLevel, IRuntimePrompt prompt) {
		this.promptLevel = promptLevel;
		this.prompt = prompt;
	}

	IRuntimePrompt getPrompt() {
		return prompt;
	}

	int getPromptLevel() {
		return promptLevel;
	}
}
