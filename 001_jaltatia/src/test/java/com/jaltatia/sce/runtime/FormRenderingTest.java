package com.jaltatia.sce.runtime;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.jaltatia.sce.runtimecommon.IPlatformClientToolkit;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.CollectCustomerID;
import flow.Start;

/**
 * The flow's form CollectCustomerID, requested by a voice browser in a call, renders VoiceXML with its
 * field, the text of its prompt english.prompts.SelectCustomerID, its grammar english.grammars.CustomerDigit
 * and a &lt;submit&gt; posting the field to the next node with the session id.
 */
public class FormRenderingTest {

	/**
	 * Prepares a call as Start leaves it (Start itself is refused without a runtime licence): the
	 * application frame and the flow's variables, with the prompt text and account length the form reads.
	 */
	public static class Prepare extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// No toolkit is given; the call only needs a session and its id.
			SCESession session = SCESession.getSession(req, resp, this, (IPlatformClientToolkit) null);
			// Frame and variables must exist before the form reads Prompts and Properties.
			session.pushFrame(session.getAppName());
			new Start().initializeVariables(session);
			session.getVariableField("Prompts", "AskCustomerID").setValue("Please key your customer number.");
			// The form's grammar takes its digit length from here: 5 gives length=5.
			session.getVariableField("Properties", "AccountLength").setValue("5");
			// The body carries the id, so the test can send it back as ___DDSESSIONID.
			resp.getWriter().print(session.getSessionId());
		}
	}

	@Test
	public void flowFormRendersFieldPromptGrammarAndSubmitWithSessionId() throws Exception {
		RuntimeTestServer server = new RuntimeTestServer().node(Prepare.class, "Prepare")
				.node(CollectCustomerID.class, "CollectCustomerID").start();
		try {
			// substring(4) strips the "200 " status prefix; the id is URL-encoded because it
			// travels in a query.
			String id = URLEncoder.encode(server.get("Prepare", "Voice Browser/2.1").substring(4), "UTF-8");
			String vxml = server.get("CollectCustomerID?___DDSESSIONID=" + id, "Voice Browser/2.1");
			assertTrue(vxml, vxml.startsWith("200 ") && vxml.contains("xml:lang=\"en-US\""));
			assertTrue(vxml, vxml.contains("<field name=\"CollectCustomerID\""));
			assertTrue(vxml, vxml.contains("Please key your customer number."));
			assertTrue(vxml, vxml.contains("builtin:dtmf/digits?length=5"));
			// The submit carries the same encoded id, keeping the next node in this call.
			assertTrue(vxml, vxml.contains("<submit next=\"SelectSpecifiedResource?___DDSESSIONID=" + id + "\""));
			assertTrue(vxml, vxml.contains("namelist=\"CollectCustomerID___value CollectCustomerID___confidence"));
		} finally {
			server.stop();
		}
	}
}
