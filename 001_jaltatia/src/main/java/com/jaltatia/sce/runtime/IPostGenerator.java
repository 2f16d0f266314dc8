package com.jaltatia.sce.runtime;

/**
 * An element that renders additional markup after the body of the document
 * (e.g. the exit and transfer-on-error forms).
 */
public interface IPostGenerator {

	/**
	 * @param generator the output generator of the document
	 */
	void postGenerate(IOutputGenerator generator);
}
