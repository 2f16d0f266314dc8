package com.jaltatia.sce.runtime.internal;

import com.jaltatia.sce.runtime.IRuntimeGrammar;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Finds the grammars: classes <code>&lt;language&gt;.grammars.&lt;Name&gt;</code>,
 * files under <code>/data/&lt;language&gt;/grammars/</code>.
 *
 * @noextend PRIVATE API, DO NOT EXTEND THIS CLASS
 */
public class GrammarFinder extends ResourceFinder {

	public final static String TYPE = "GRAMMAR";

	/**
	 * the only access to the correct GrammarFinder
	 * @param language
	 * @return
	 */
	public static GrammarFinder getGrammarFinder(String language) {
		return (GrammarFinder) ItemFinder.getFinder(TYPE, language);
	}

	/**
	 * Loads a grammar.
	 *
	 * @param name the grammar name
	 * @param language the grammar language
	 * @return the new grammar, null when name is null
	 */
	public static IRuntimeGrammar load(String name, String language) {
		IRuntimeGrammar grammar = null;

		if (name != null) {
			try {
				grammar = (IRuntimeGrammar) getGrammarFinder(language).getInstance(name);
			} catch (Exception exc) {
				throw new SCERuntimeException("Error instantiating grammar", exc);
			}
		}

		return grammar;
	}

	/**
	 * Check whether the grammar exists or not.
	 */
	public static boolean veryExists(String name, String language, SCESession session) throws Exception {
		return getGrammarFinder(language).verify(name);
	}

	/**
	 * GrammarFinder constructor.
	 * @param appLanguage
	 */
	public GrammarFinder(String appLanguage) {
		super(appLanguage);
	}

	protected String resolveName(String simpleName) {
		return appLanguage + ".grammars." + simpleName;
	}

	@Override
	public String resolveResourceName(String simpleName) {
		return "/data/" + appLanguage + "/grammars/" + simpleName;
	}
}
