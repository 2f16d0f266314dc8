package com.jaltatia.sce.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import english.grammars.MenuDigit;
import flow.TransferCheck;

/**
 * The finders resolve item names to classes of the application and to web
 * resources under /data.
 */
public class ItemFinderTest {

	@Test
	public void promptsResolveToLanguagePackageClasses() throws Exception {
		assertTrue(PromptFinder.veryExists("Welcome", "english", null));
		assertFalse(PromptFinder.veryExists("Welcome", "french", null));
		assertFalse(PromptFinder.veryExists("NoSuchPrompt", "english", null));
	}

	@Test
	public void flowNodesAreNewInstancesOfFlowClasses() throws Exception {
		FlowFinder finder = FlowFinder.getFlowFinder("english");
		Object first = finder.getInstance("TransferCheck");
		assertTrue(first instanceof TransferCheck);
		assertNotSame(first, finder.getInstance("TransferCheck"));
		assertFalse(finder.verify("NoSuchNode"));
	}

	@Test
	public void grammarsLoadAsClassesAndResolveUnderData() throws Exception {
		assertTrue(GrammarFinder.load("MenuDigit", "english") instanceof MenuDigit);
		assertEquals("/data/english/grammars/MenuDigit-grxml.grxml",
				GrammarFinder.getGrammarFinder("english").resolveResourceName("MenuDigit-grxml.grxml"));
		try {
			GrammarFinder.load("NoSuchGrammar", "english");
			throw new AssertionError("missing grammar class must fail");
		} catch (SCERuntimeException expected) {
			assertTrue(expected.getCause() instanceof ClassNotFoundException);
		}
	}
}
