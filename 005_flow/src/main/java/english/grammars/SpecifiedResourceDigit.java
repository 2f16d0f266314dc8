package english.grammars;

/**
 * DTMF grammar "SpecifiedResourceDigit": the agent type, one key 1 to 3 (1 any agent of the
 * service, 2 a required agent, 3 a preferred agent; the values of RequestType).
 */
public class SpecifiedResourceDigit extends MenuDigit {

	public SpecifiedResourceDigit() {
		super('3');
	}
}
