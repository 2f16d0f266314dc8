package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The flow in a desktop browser ("Mozilla" user agent), behind the licence check as in {@link FlowTest}:
 * the HTML simulation of the voice dialog (allow-html-mode), the plain HTML page without it, and the
 * VoiceXML shown in the browser.
 */
public class BrowserOutputTest {

	private static final String BROWSER = "Mozilla/5.0 (X11; Linux x86_64)";

	private static FlowTestSupport flow;

	@BeforeClass
	public static void start() throws Exception {
		flow = new FlowTestSupport();
	}

	@AfterClass
	public static void stop() throws Exception {
		flow.stop();
	}

	@Test
	public void htmlSimulationAnswersTheFormsToTheNextNode() throws Exception {
		SCESession call = flow.call();
		String page = browse(call, "LoadProperties");
		assertTrue(page, page.contains("<title>Form Welcome</title>") && page.contains("Welcome to customer service."));
		// the header icon the pages show
		String icon = page.substring(page.indexOf("<img src=\"") + 10, page.indexOf("\">", page.indexOf("<img src=\"")));
		// The offset 10 skips <img src=" up to the closing quote. With a null call, browse opens
		// the src as it stands, so it must be an absolute URL. The reply starts with its content
		// type.
		assertTrue(icon, browse(null, icon).startsWith("image/gif"));

		page = browse(call, "SetDataCentre", "submit", "Continue");
		assertTrue(page, page.contains("<title>Form CollectCustomerID</title>"));
		assertTrue(page, page.contains("action=\"SelectSpecifiedResource?___DDSESSIONID="));
		assertTrue(page, page.contains("<input type=\"text\" name=\"CollectCustomerID___utterance\""));
		// an empty entry (noinput) or one the builtin digits grammar does not match (nomatch) is asked again
		assertTrue(page, page.contains("alert(\"noinput:"));
		String length = FlowTestSupport.value(call, "Properties:AccountLength");
		// The digit pattern uses the configured account length as both bounds. For example, a
		// length of 8 gives {8,8}, so only exactly eight digits pass.
		assertTrue(page, page.contains("!/^[0-9]{" + length + "," + length + "}$/.test(entry)"));

		page = browse(call, "SelectSpecifiedResource", "CollectCustomerID___value", "12345",
				"CollectCustomerID___utterance", "12345", "CollectCustomerID___inputmode", "dtmf");
		assertEquals("12345", FlowTestSupport.value(call, "CollectCustomerID:value"));
		assertTrue(page, page.contains("<title>Form SelectSpecifiedResource</title>"));
		assertTrue(page, page.contains("<option value=\"3~3~dtmf\">3"));
		// the dynamic grammar written to a temp file for display
		int open = page.indexOf("window.open(\"http");
		// The offset 13 skips window.open(" so the grammar URL runs from "http" to the next quote.
		String grammar = browse(null, page.substring(open + 13, page.indexOf('"', open + 13)));
		assertTrue(grammar, grammar.contains("<item>3<tag>"));

		page = browse(call, "SetSpecifiedResource", "SelectSpecifiedResource___value", "3");
		assertTrue(page, page.contains("<title>Form SelectFirstMenu</title>"));
	}

	@Test
	public void plainHtmlPageWithoutHtmlMode() throws Exception {
		SCESession call = flow.call();
		ContextHandler context = ((ContextHandler.Context) call.getServlet().getServletContext()).getContextHandler();
		// This changes the running context that every test of the class shares, so the finally
		// block sets it back. Otherwise later tests would get the plain page.
		context.setInitParameter("allow-html-mode", "false");
		try {
			String page = browse(call, "LoadProperties");
			// browse puts the content type before the body, so startsWith checks the type.
			assertTrue(page, page.startsWith("text/html"));
			assertTrue(page, page.contains("<title>Form Welcome</title>"));
			assertTrue(page, page.contains("You have reached the application successfully."));
			assertTrue(page, !page.contains("<form"));
		} finally {
			context.setInitParameter("allow-html-mode", "true");
		}
	}

	@Test
	public void voiceXmlShownInTheBrowser() throws Exception {
		SCESession call = flow.call();
		browse(call, "LoadProperties");
		// The node already has a query string, so browse appends the session id with & rather than
		// ?.
		String page = browse(call, "Welcome?__Dialog__Designer__VXMLINHTML=true");
		assertTrue(page, page.startsWith("text/xml"));
		assertTrue(page, page.contains("<vxml version=\"2.1\""));
		assertTrue(page, page.contains("<form id=\"Welcome\">"));
	}

	/**
	 * Requests a node of a call (POST of the values, as a browser submits a form) or a URL (GET) with a desktop
	 * browser's user agent.
	 *
	 * @param call the call, null to get an absolute URL
	 * @return the content type, a line break and the body
	 */
	private static String browse(SCESession call, String node, String... values) throws IOException {
		String url = node;
		if (call != null) {
			String last = call.getRequestCopyURL();
			// The last request URL of the call up to its final slash is kept and the node is
			// appended. For example, .../WorkAssignmentSelfService/Start gives
			// .../WorkAssignmentSelfService/LoadProperties.
			url = last.substring(0, last.lastIndexOf('/') + 1) + node + (node.contains("?") ? "&" : "?")
					+ "___DDSESSIONID=" + URLEncoder.encode(call.getSessionId(), "UTF-8");
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestProperty("User-Agent", BROWSER);
		// Only node requests send a body, which makes HttpURLConnection post. Absolute URLs stay
		// GET.
		if (call != null) {
			FlowTestSupport.send(con, values);
		}
		// Any other status fails the test, with the URL as the message.
		assertEquals(url, 200, con.getResponseCode());
		return con.getContentType() + "\n" + FlowTestSupport.read(con);
	}
}
