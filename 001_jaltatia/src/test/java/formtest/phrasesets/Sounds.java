package formtest.phrasesets;

import com.jaltatia.sce.runtime.Phrase;
import com.jaltatia.sce.runtime.Phraseset;

/**
 * Phraseset of FormRenderingTest: an MMF phrase with simulation audio and an external phrase
 * whose URL base is the context parameter "formtest-media".
 */
public class Sounds extends Phraseset {
	private static final PhraseMap PHRASES = new PhraseMap(2);

	static {
		addMMFPhrase(PHRASES, "greetings.mmf", "hello", "hello.wav", "hello-sim.wav", "Hello");
		addExternalPhrase(PHRASES, "formtest-media", "goodbye", "goodbye.wav", "Goodbye");
	}

	public Phrase getPhrase(String phraseIndex) {
		return getPhrase(PHRASES, phraseIndex);
	}
}
