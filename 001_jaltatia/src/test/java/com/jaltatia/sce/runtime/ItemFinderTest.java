/*
 * Checks the prompt, flow and grammar finders against the english items of the application: a
 * present and an absent prompt, a flow name resolved to its class, a grammar file mapped under
 * /data/english/grammars, and a missing grammar class that fails to load.
 */
package com.jaltatia.sce.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import flow.TransferCheck;

/**
 * The finders resolve item names to classes of the application and to web
 * resources under /data; a missing item is reported.
 */
public class ItemFinderTest {

	@Test
	public void itemsResolveToApplicationClassesAndDataResources() throws Exception {
		assertTrue(PromptFinder.veryExists("Welcome", "english", null));
		assertFalse(PromptFinder.veryExists("NoSuchPrompt", "english", null));
		assertTrue(FlowFinder.getFlowFinder("english").getInstance("TransferCheck") instanceof TransferCheck);
		assertEquals("/data/english/grammars/MenuDigit-grxml.grxml",
				GrammarFinder.getGrammarFinder("english").resolveResourceName("MenuDigit-grxml.grxml"));
		// The AssertionError is reached only when load returns normally; the catch also requires
		// the cause to be a ClassNotFoundException.
		try {
			GrammarFinder.load("NoSuchGrammar", "english");
			throw new AssertionError("missing grammar class must fail");
		} catch (SCERuntimeException expected) {
			assertTrue(expected.getCause() instanceof ClassNotFoundException);
		}
	}
}
