package com.jaltatia.sce.runtime.html;

import java.util.ArrayList;

/**
 * A grammar slot and the utterances that fill it, for the HTML simulation of
 * grammar input.
 */
class Slot {

	/** the slot name */
	String name;

	/** the utterances filling the slot */
	ArrayList<UtterInfo> utternaces = new ArrayList<UtterInfo>();
}
