package com.jaltatia.sce.runtime;

import java.util.Collection;
import java.util.Iterator;

/**
 * Container class for output generation of a set of properties.
 *
 */
public class PropertiesGen {
	
	private IOutputGenerator generator;				// The output generator.
	private Collection properties;					// The properties to generate.
	
	/**
	 * Create a new property set generator.
	 * @param generator The output generator.
	 * @param properties Collection of fields.
	 */
	public PropertiesGen(IOutputGenerator generator, Collection properties) {
		this.generator = generator;
		this.properties = properties;
	}
	/**
	 * Iterate through the properties, using the generator appropriately.
	 */
	public void generate() 
	{
		
		// A null collection generates nothing. Every entry must be a Property, or the cast throws
		// ClassCastException.
		if (properties != null) 
		{
			Iterator iter = properties.iterator();

			while (iter.hasNext()) 
			{
				Property property = (Property) iter.next();
				property.generate(generator);
			}
		}
	}
}
