package com.jaltatia.sce.runtimecommon;

/**
 * A performance counter.
 */
public interface ICounter
{
	/**
	 * Takes one measured value.
	 */
	void update(double value);

	void clear();
}
