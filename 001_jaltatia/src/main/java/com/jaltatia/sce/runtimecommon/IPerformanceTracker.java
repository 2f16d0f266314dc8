package com.jaltatia.sce.runtimecommon;

/**
 * Receives timings of operations.
 */
public interface IPerformanceTracker
{
	/**
	 * Gets one timing: the kind of operation, its time and an id.
	 */
	void update(String type, long time, String id);
}
