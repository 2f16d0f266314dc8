package com.jaltatia.sce.runtimecommon;

import java.util.ArrayList;

/**
 * An unsynchronized stack: push appends at the end, index 0 is the oldest entry.
 */
public class StackUnsynchronized<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	public T push(T item)
	{
		add(item);
		return item;
	}
}
