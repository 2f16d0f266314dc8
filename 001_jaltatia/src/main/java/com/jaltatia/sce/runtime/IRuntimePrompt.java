package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collection;

/**
 * Interface of a prompt as the runtime loads, builds and plays it.
 */
public interface IRuntimePrompt {
	/**
	 * Set the session the prompt belongs to.
	 * @param mySession The session.
	 */
	public void setSession(SCESession mySession);

	/**
	 * Build the levels and elements of the prompt.
	 */
	public void buildPrompt();

	/**
	 * Hook to update the prompt before it is generated.
	 * @param mySession The session.
	 */
	public void updatePrompt(SCESession mySession);

	/**
	 * @return The level numbers of the prompt, in ascending order.
	 */
	public Collection<Integer> getLevelNumbers();
}
