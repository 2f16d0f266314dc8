package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.List;

/**
 * Interface of a grammar as the runtime loads and generates it.
 */
public interface IRuntimeGrammar {
	public boolean isEnabled();

	/**
	 * @return The ids of the slots the grammar fills.
	 */
	public List<String> getColumnIds();

	public void setWeight(String weight);

	public void setSession(SCESession mySession);

	/**
	 * Hook to update the grammar before it is generated.
	 * @param mySession The session.
	 */
	public void updateGrammar(SCESession mySession);

	public void generate(IOutputGenerator generator);
}
