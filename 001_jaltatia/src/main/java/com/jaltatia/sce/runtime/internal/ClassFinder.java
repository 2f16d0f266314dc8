package com.jaltatia.sce.runtime.internal;

/**
 * A finder whose items are classes named by {@link #resolveName(String)};
 * each {@link #getInstance(String)} gives a new instance.
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public abstract class ClassFinder extends ItemFinder {

	/**
	 * @param appLanguage the language of the items
	 */
	public ClassFinder(String appLanguage) {
		super(appLanguage);
	}

	/**
	 * Creates a new instance of the item.
	 *
	 * @param simpleName the item name
	 * @return a new instance of the class of the item
	 * @throws Exception when the class is not found or cannot be instantiated
	 */
	public Object getInstance(String simpleName) throws Exception {
		return loadClass(simpleName).newInstance();
	}

	/**
	 * @param simpleName the item name
	 * @return true when the class of the item exists
	 * @throws Exception
	 */
	public boolean verify(String simpleName) throws Exception {
		try {
			loadClass(simpleName);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private Class<?> loadClass(String simpleName) throws ClassNotFoundException {
		String className = resolveName(simpleName);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassFinder.class.getClassLoader();
		}
		return Class.forName(className, true, loader);
	}
}
