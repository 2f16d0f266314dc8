package com.jaltatia.sce.runtime.variablefactory;

/**
 * Gives the variable factory named by a variable declaration (a class name,
 * e.g. <code>com.jaltatia.vp.admin.variables.runtime.AdminVariableFactory</code>).
 */
public final class VariableFactoryController {

	private VariableFactoryController() {
	}

	/**
	 * @param factoryClassName the class name of the factory
	 * @return the simple variable factory
	 * @throws Exception when the class cannot be loaded or is no ISimpleVariableFactory
	 */
	public static ISimpleVariableFactory getSimpleInstance(String factoryClassName) throws Exception {
		return (ISimpleVariableFactory) Class.forName(factoryClassName).newInstance();
	}

	/**
	 * @param factoryClassName the class name of the factory
	 * @return the complex variable factory
	 * @throws Exception when the class cannot be loaded or is no IComplexVariableFactory
	 */
	public static IComplexVariableFactory getComplexInstance(String factoryClassName) throws Exception {
		return (IComplexVariableFactory) Class.forName(factoryClassName).newInstance();
	}
}
