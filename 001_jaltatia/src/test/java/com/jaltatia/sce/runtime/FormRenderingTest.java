package com.jaltatia.sce.runtime;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.jaltatia.sce.runtimecommon.IPlatformClientToolkit;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A form with a field, its prompt and grammar, requested by a voice browser, renders VoiceXML whose
 * &lt;submit&gt; posts the field to the next node with the session id. The prompt and grammar are the
 * test language "formtest" (src/test/java/formtest).
 * <p>
 * No call is started (Start is refused without a runtime licence), so the form is rendered by the
 * generator of its session and the document is answered without the call-state checks of sending.
 */
public class FormRenderingTest {

	/** A form written as the flow's generated forms are. */
	public static class AskForm extends Form {
		private static final long serialVersionUID = 1L;
		static volatile String sessionId;

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Collection getFields(SCESession mySession) {
			List grammars = new ArrayList(1);
			grammars.add(new GrammarInfo("Digits", "1.0"));
			List prompts = new ArrayList(1);
			prompts.add(new PromptRefInfo("AskNumber", ""));
			List fields = new ArrayList(1);
			fields.add(new Field("Number", false, true, grammars, prompts, new ArrayList(), new ArrayList(), 1));
			return fields;
		}

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response)
				throws ServletException, IOException {
			SCESession mySession = SCESession.getSession(request, response, this, (IPlatformClientToolkit) null);
			OutputGenerator generator = (OutputGenerator) OutputGenerator.getInstance(mySession);
			generator.begin(this);
			handleRequest(generator, mySession);
			generator.end(this);
			response.getWriter().print(generator.bytes.toString("UTF-8"));
		}

		@Override
		public Submit getSubmit(SCESession mySession) {
			sessionId = mySession.getEncodedSessionId();
			return new Submit("Confirm");
		}
	}

	@Test
	public void formRendersFieldPromptGrammarAndSubmitWithSessionId() throws Exception {
		RuntimeTestServer server = new RuntimeTestServer().node(AskForm.class, "AskForm");
		server.context.setInitParameter("runtime-DefaultLanguage", "formtest");
		server.context.setInitParameter("runtime-SSML", "true");
		server.context.setInitParameter("formtest-media", "http://media.example/clips");
		server.start();
		try {
			String vxml = server.get("AskForm", "Test Voice Browser");
			assertTrue(vxml, vxml.startsWith("200 ") && vxml.contains("xml:lang=\"en-GB\""));
			assertTrue(vxml, vxml.contains("<field name=\"Number\""));
			assertTrue(vxml, vxml.contains("Please key your number."));
			// format options in the order they were set; the media hook turns the .png into an image
			assertTrue(vxml, vxml.contains("<break strength=\"weak\" time=\"500ms\"/>"));
			assertTrue(vxml, vxml.contains("<img src=\"logo.png\" dur=\"5\"/>"));
			// an MMF phrase plays its simulation audio off MPS; an external phrase is found under its URL base
			assertTrue(vxml, vxml.contains("/App/data/formtest/phrases/hello-sim.wav\""));
			assertTrue(vxml, vxml.contains("<audio src=\"http://media.example/clips/goodbye.wav\""));
			assertTrue(vxml, vxml.contains("builtin:dtmf/digits"));
			assertTrue(vxml, vxml.contains("<submit next=\"Confirm?___DDSESSIONID=" + AskForm.sessionId + "\""));
			assertTrue(vxml, vxml.contains("namelist=\"Number___value Number___confidence"));
		} finally {
			server.stop();
		}
	}
}
