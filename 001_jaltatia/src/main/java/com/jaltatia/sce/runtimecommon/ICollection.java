package com.jaltatia.sce.runtimecommon;

/**
 * A cursor over the values of a collection variable: next() loads the current item into the variable's field(s).
 */
public interface ICollection
{
	boolean hasMore();

	boolean hasPrevious();

	void next();

	void reset();

	int size();

	void append();

	void delete();

	void dispose();
}
