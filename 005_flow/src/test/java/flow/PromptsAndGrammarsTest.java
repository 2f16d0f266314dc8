package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.DynamicGrammar;
import com.jaltatia.sce.runtime.Grammar;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;
import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtimecommon.IPlatformClientToolkit;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The runtime's finders resolve the flow's prompt, grammar and language classes (package english), the
 * prompts speak the Prompts:* texts of the call and the DTMF grammars take the keys of their menus.
 */
public class PromptsAndGrammarsTest {

	private static Server server;
	private static SCESession session;

	/** Opens a call session the way the runtime does for a request, in the language of the application */
	public static class OpenSession extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) {
			// The servlet stores the session in the static field that the tests use.
			session = SCESession.getSession(req, resp, this, (IPlatformClientToolkit) null);
			session.pushFrame(session.getAppName());
			session.setDefaultLanguage();
		}
	}

	@BeforeClass
	public static void openSession() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/WorkAssignmentSelfService");
		// english is the package of the flow's language classes that the finders resolve.
		context.setInitParameter("runtime-DefaultLanguage", "english");
		context.setInitParameter("runtime-ASR", "Nuance");
		context.addServlet(OpenSession.class, "/OpenSession");
		server.setHandler(context);
		server.start();
		// No port is set, so Jetty picks a free one; getLocalPort reports it after start.
		URL url = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/WorkAssignmentSelfService/OpenSession");
		assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
		// No flow ran in this session, so the variables that the prompts and grammars read are
		// created here.
		session.putVariable(ComplexVariable.createComplexVariable("Prompts", new String[] {"AskMenu1", "SelectMenu1",
			"ErrorMessage"}, null, session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("Properties", new String[] {"AccountLength"}, null,
			session, false, false));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void promptsSpeakTheTextsOfTheCall() {
		session.getVariableField("Prompts:AskMenu1").setValue("Which product is your call about?");
		session.getVariableField("Prompts:SelectMenu1").setValue("Press 1 for Sales, 2 for Support.");
		session.getVariableField("Prompts:ErrorMessage").setValue("Sorry, the service is not available.");

		assertEquals("en-US", Toolkit.getCurrentLanguageTTS(session));
		// SelectMenu1 speaks the AskMenu1 text followed by the SelectMenu1 text.
		assertEquals("Which product is your call about? Press 1 for Sales, 2 for Support.", spoken("SelectMenu1", ""));
		assertEquals("Sorry, the service is not available.", spoken("Error", "english"));

		// the consult transfer plays a recording of the application while the call is transferred
		Prompt hold = (Prompt) PromptFinder.load("ConsultTransferPrompt", "", session);
		// The first element of the first level is the recorded phrase.
		String audio = hold.getElements(1).get(0).getPhrase().getURL();
		assertTrue(audio, audio.endsWith("/data/english/phrases/WaitToBeTransferred.wav"));
	}

	@Test
	public void grammarsTakeTheKeysOfTheirMenus() {
		String menu = dtmfGrammar("MenuDigit");
		assertTrue(menu, menu.contains("mode=\"dtmf\"") && menu.contains("xml:lang=\"en-US\""));
		assertTrue(menu, menu.contains(">1<") && menu.contains(">9<"));
		String resource = dtmfGrammar("SpecifiedResourceDigit");
		// The agent type grammar takes 3 but not 4.
		assertTrue(resource, resource.contains(">3<") && !resource.contains(">4<"));

		// the customer number has the length of the accounts when one is configured, any length otherwise
		Grammar customer = (Grammar) GrammarFinder.load("CustomerDigit", session.getCurrentLanguage());
		// A length of 8 gives the builtin option length=8. An empty length gives no option, so any
		// number of digits is accepted.
		session.getVariableField("Properties:AccountLength").setValue("8");
		customer.updateGrammar(session);
		assertEquals("length=8", customer.getOptions());
		session.getVariableField("Properties:AccountLength").setValue("");
		customer.updateGrammar(session);
		assertNull(customer.getOptions());
		assertTrue(customer.isBuiltin() && "dtmf".equals(customer.getMode()));
	}

	/** Loads the prompt as a form does and joins the texts its first level speaks */
	private static String spoken(String name, String language) {
		Prompt prompt = (Prompt) PromptFinder.load(name, language, session);
		StringBuilder text = new StringBuilder();
		// Only the first level's elements are joined, separated by single spaces.
		for (PromptElement element : prompt.getElements(1)) {
			text.append(text.length() == 0 ? "" : " ").append(element.getFormattedVariableText());
		}
		return text.toString();
	}

	/** Loads, builds and renders a DTMF grammar as a form does */
	private static String dtmfGrammar(String name) {
		DynamicGrammar grammar = (DynamicGrammar) GrammarFinder.load(name, session.getCurrentLanguage());
		grammar.setSession(session);
		grammar.buildGrammar(session);
		// An empty column list means the grammar built no choices, which the text checks alone
		// could miss.
		assertFalse(grammar.getColumnIds().isEmpty());
		return grammar.toString();
	}
}
