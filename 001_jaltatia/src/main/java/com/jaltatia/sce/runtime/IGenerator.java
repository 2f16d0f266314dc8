package com.jaltatia.sce.runtime;

/**
 * An element that renders itself through an output generator.
 */
public interface IGenerator {

	/**
	 * @param generator the output generator of the document
	 */
	void generate(IOutputGenerator generator);
}
