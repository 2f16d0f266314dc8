package english.phrases;

import com.jaltatia.sce.runtime.Phrase;

/**
 * Recorded phrase "WaitToBeTransferred": the hold audio of a consult transfer, the recording
 * data/english/phrases/WaitToBeTransferred.wav of the web application.
 */
public class WaitToBeTransferred extends Phrase {

	public WaitToBeTransferred() {
		setFileName("WaitToBeTransferred.wav");
		setText("Please wait while your call is transferred.");
	}
}
