package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.Debugging;

/**
 * The "go to the next flow node" action of a Data node. The node forwards
 * (server side) to the servlet named by {@link #getNext()}.
 */
public class Next extends Debugging {

	private String next;

	/**
	 * @param next the name of the servlet of the next flow node
	 * @param name the label of the connection
	 */
	public Next(String next, String name) {
		this.next = next;
	}

	/**
	 * @return the name of the servlet of the next flow node
	 */
	public String getNext() {
		return next;
	}
}
