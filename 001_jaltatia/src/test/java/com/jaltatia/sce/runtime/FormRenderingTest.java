/*
 * Runs two runtime nodes in a RuntimeTestServer and checks what they render for different user
 * agents. Prepare first builds a call session and prints its id, and each later request sends that
 * id back in ___DDSESSIONID so the node under test continues the same session and reads the
 * variables Prepare set; Prepare must therefore be requested first. A voice-browser agent gets
 * VoiceXML from the CollectCustomerID form, a browser agent with runtime-nature web gets JSON from
 * a menu, and the Jaltatia-Data agent gets XML from End.
 */
package com.jaltatia.sce.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.xml.sax.InputSource;

import com.jaltatia.sce.runtime.html.genmodel.ChoiceInput;
import com.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput;
import com.jaltatia.sce.runtimecommon.IPlatformClientToolkit;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.CollectCustomerID;
import flow.End;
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
			// No toolkit is given; the id of the session found or created here is what the test
			// sends back on the next request.
			SCESession session = SCESession.getSession(req, resp, this, (IPlatformClientToolkit) null);
			// A frame named after the application must be on top before variables can be put and
			// looked up.
			session.pushFrame(session.getAppName());
			new Start().initializeVariables(session);
			session.getVariableField("Prompts", "AskCustomerID").setValue("Please key your customer number.");
			// The value 5 becomes the digit length of the form's grammar, which the test checks as
			// builtin:dtmf/digits?length=5.
			session.getVariableField("Properties", "AccountLength").setValue("5");
			// The quotes and backslash test the menu's JSON escaping: the test parses the JSON and
			// expects exactly this text back.
			session.getVariableField("Prompts", "AskMenu1").setValue("Press \"1\" for \\sales");
			// ___sagertlifecycle holds a list of lifecycle class names; an empty list names none.
			IVariable lifeCycle = SimpleVariable.createSimpleVariable("___sagertlifecycle", "", null, session, false, false);
			session.putVariable(lifeCycle);
			lifeCycle.getSimpleVariable().setValue(Collections.emptyList());
			// Start then AppRoot are pushed, with the context path, so the call stack matches a
			// call that has left Start.
			session.getCallStack().push(req.getContextPath() + "/Start");
			session.getCallStack().push(req.getContextPath() + "/AppRoot");
			// The body is only the session id; the tests strip the leading status and URL-encode
			// it.
			resp.getWriter().print(session.getSessionId());
		}
	}

	/** A menu whose one choice shows the text of Prompts:AskMenu1. */
	public static class ChoiceMenu extends Menu {
		private static final long serialVersionUID = 1L;

		@Override
		public Collection getChoices(SCESession mySession) {
			// The choice is of type VARIABLE and names Prompts:AskMenu1; the test expects that
			// variable's text, not the name, as the first link's name.
			return Collections.singletonList(new MenuChoiceInput("Choice", "", "Prompts:AskMenu1", null,
					ChoiceInput.ChoiceType.VARIABLE, "Next", "menu.png", ""));
		}
	}

	@Test
	public void flowFormRendersFieldPromptGrammarAndSubmitWithSessionId() throws Exception {
		RuntimeTestServer server = new RuntimeTestServer().node(Prepare.class, "Prepare")
				.node(CollectCustomerID.class, "CollectCustomerID").start();
		try {
			// substring(4) drops the "200 " status that precedes the body; the id is encoded
			// because it contains a colon, as in ...:MyApp.
			String id = URLEncoder.encode(server.get("Prepare", "Voice Browser/2.1").substring(4), "UTF-8");
			String vxml = server.get("CollectCustomerID?___DDSESSIONID=" + id, "Voice Browser/2.1");
			assertTrue(vxml, vxml.startsWith("200 ") && vxml.contains("xml:lang=\"en-US\""));
			assertTrue(vxml, vxml.contains("<field name=\"CollectCustomerID\""));
			assertTrue(vxml, vxml.contains("Please key your customer number."));
			assertTrue(vxml, vxml.contains("builtin:dtmf/digits?length=5"));
			// The submit target carries the same encoded id, so the next node continues this
			// call's session.
			assertTrue(vxml, vxml.contains("<submit next=\"SelectSpecifiedResource?___DDSESSIONID=" + id + "\""));
			assertTrue(vxml, vxml.contains("namelist=\"CollectCustomerID___value CollectCustomerID___confidence"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void webMenuJsonAndDataReturnAreWellFormed() throws Exception {
		RuntimeTestServer server = new RuntimeTestServer().node(Prepare.class, "Prepare").node(ChoiceMenu.class, "Menu");
		// Must be set before start; the menu is then asked for JSON through json=true.
		server.context.setInitParameter("runtime-nature", "web");
		server.start();
		try {
			String id = URLEncoder.encode(server.get("Prepare", "Mozilla/5.0").substring(4), "UTF-8");
			String json = server.get("Menu?json=true&___DDSESSIONID=" + id, "Mozilla/5.0");
			// The escaped prompt text must come back as uidata.links[0].name.
			assertEquals(json, "Press \"1\" for \\sales", new JSONObject(json.substring(4)).getJSONObject("uidata")
					.getJSONArray("links").getJSONObject(0).getString("name"));
		} finally {
			server.stop();
		}
		// A fresh server for the data agent: End's answer must parse as XML whose root element is
		// xml.
		server = new RuntimeTestServer().node(Prepare.class, "Prepare").node(End.class, "End").start();
		try {
			String id = URLEncoder.encode(server.get("Prepare", "Jaltatia-Data").substring(4), "UTF-8");
			String xml = server.get("End?___DDSESSIONID=" + id, "Jaltatia-Data");
			assertEquals(xml, "xml", DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml.substring(4)))).getDocumentElement().getTagName());
		} finally {
			server.stop();
		}
	}
}
