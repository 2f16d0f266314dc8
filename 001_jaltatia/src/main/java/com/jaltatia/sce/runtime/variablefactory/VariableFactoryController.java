package com.jaltatia.sce.runtime.variablefactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the variable factory named by a variable declaration (a class name,
 * e.g. <code>com.jaltatia.vp.admin.variables.runtime.AdminVariableFactory</code>).
 * Factories are stateless and shared, one instance per class name.
 */
public final class VariableFactoryController {

	private static final ConcurrentHashMap<String, Object> factories = new ConcurrentHashMap<String, Object>();

	private VariableFactoryController() {
	}

	/**
	 * @param factoryClassName the class name of the factory
	 * @return the simple variable factory
	 * @throws Exception when the class cannot be loaded or is no ISimpleVariableFactory
	 */
	public static ISimpleVariableFactory getSimpleInstance(String factoryClassName) throws Exception {
		return (ISimpleVariableFactory) getInstance(factoryClassName);
	}

	/**
	 * @param factoryClassName the class name of the factory
	 * @return the complex variable factory
	 * @throws Exception when the class cannot be loaded or is no IComplexVariableFactory
	 */
	public static IComplexVariableFactory getComplexInstance(String factoryClassName) throws Exception {
		return (IComplexVariableFactory) getInstance(factoryClassName);
	}

	private static Object getInstance(String factoryClassName) throws Exception {
		Object factory = factories.get(factoryClassName);
		if (factory == null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = VariableFactoryController.class.getClassLoader();
			}
			factory = Class.forName(factoryClassName, true, loader).newInstance();
			factories.putIfAbsent(factoryClassName, factory);
		}
		return factory;
	}
}
