package com.jaltatia.sce.runtime.html;

/**
 * One utterance of a grammar slot: the spoken (or keyed) text, its mode and
 * the semantic tag it returns.
 */
class UtterInfo {

	/** the utterance text */
	String utterance;

	/** "voice" or "dtmf" */
	String mode;

	/** the semantic interpretation */
	String tag;
}
