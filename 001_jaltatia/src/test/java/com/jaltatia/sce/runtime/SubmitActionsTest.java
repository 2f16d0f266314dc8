package com.jaltatia.sce.runtime;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A form served to a voice browser submits to its next node and jumps with
 * its Goto actions, both through URLs carrying the call's session id; a
 * hang-up goes to the default disconnect handler.
 */
public class SubmitActionsTest {

	/** A form with a submit to the next node and a goto on noinput. */
	public static class AskNode extends Form {
		private static final long serialVersionUID = 1L;

		/** The call frame Entry would have pushed (Entry itself stops at the licence check). */
		@Override
		public void requestBegin(SCESession mySession) {
			// Pushes the application frame only when the stack is empty, as Entry would for a new
			// call.
			if (mySession.isStackEmpty()) {
				mySession.pushFrame(mySession.getAppName());
			}
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Collection getEvents(SCESession mySession) {
			Collection events = new ArrayList();
			// The goto target gets the session id appended, like the submit.
			events.add(new Event("noinput", (PromptRefInfo) null, new Goto("Retry", 1)));
			return events;
		}

		@Override
		public Submit getSubmit(SCESession mySession) {
			Submit submit = new Submit("Next");
			// Renders as method="post" on the submit.
			submit.setPost(true);
			submit.addToSubmitList("AskNode___value");
			// Added twice on purpose: the namelist must still list the field once.
			submit.addToSubmitList("AskNode___value");
			return submit;
		}
	}

	private static RuntimeTestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new RuntimeTestServer().node(AskNode.class, "AskNode").start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void submitAndGotoTargetTheNextNodesWithTheSessionId() throws Exception {
		String page = server.get("AskNode", "Voice Browser/2.1");
		assertTrue(page, page.startsWith("200 "));
		// Group 1 captures the session id, group 2 the remaining submit attributes.
		Matcher submit = Pattern.compile("<submit next=\"Next\\?___DDSESSIONID=([^\"]+)\"([^>]*)/>").matcher(page);
		assertTrue(page, submit.find());
		String sessionId = submit.group(1);
		assertTrue(page, submit.group(2).contains("namelist=\"AskNode___value\""));
		assertTrue(page, submit.group(2).contains("method=\"post\""));
		// The goto must carry the same id as the submit; it is quoted since the id may hold regex
		// characters.
		assertTrue(page, page.matches("(?s).*<goto\\s+next=\"Retry\\?___DDSESSIONID=" + Pattern.quote(sessionId) + "\".*"));
		// the default hang-up handler added to every speech document
		assertTrue(page, page.matches("(?s).*<catch event=\"connection\\.disconnect[^\"]*\">\\s*"
				+ "<goto\\s+next=\"JaltatiaDefaultDisconnectHandler\\?___DDSESSIONID=.*"));
	}
}
