/*
 * Drives the flow's servlets end to end through one FlowTestSupport started once for the class.
 * Each test opens its own call, posts node names as a voice browser would, and checks which form
 * the runtime answers with (form) and which session variables it set (value). The helpers
 * chooseAgentType and chooseMenus replay the earlier steps, so a test can begin at the menu it
 * checks. Session changes made with set stay in one call, but data-centre settings are shared by
 * the server and must be put back.
 */
package flow;

import static flow.FlowTestSupport.form;
import static flow.FlowTestSupport.read;
import static flow.FlowTestSupport.set;
import static flow.FlowTestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The caller's jobs through the flow's servlets, in embedded Jetty with the stand-in services
 * (see {@link FlowTestSupport}).
 */
public class FlowTest {

	/**
	 * Shared by every test; tests can run in any order, so each one builds the call state it needs
	 * instead of reusing another test's call.
	 */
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
	public void newCallIsRefusedByTheRuntimeLicence() throws Exception {
		// With no session id the runtime must start a new call; the page has to report the licence
		// failure and must not lead on to LoadProperties.
		String page = flow.request("Start", null);
		assertTrue(page, page.contains("Invalid runtime license"));
		assertTrue(page, !page.contains("LoadProperties"));
		// a module call (sagecall) is refused too, and the refused call's session is gone
		page = flow.request("Start", null, "sagecall", "english");
		assertTrue(page, page.contains("Invalid runtime license"));
		// Takes the session id the refused page put in its ___DDSESSIONID parameter and undoes the
		// encoded colon, so the next request can use that id; HTTP 500 shows the refused call's
		// session is gone.
		String refused = page.replaceAll("(?s).*___DDSESSIONID=([^\"&]+).*", "$1").replace("%3A", ":");
		assertEquals("HTTP 500", flow.request("LoadProperties", refused));
		// A mid-flow node asked for without any session is refused the same way.
		assertEquals("HTTP 500", flow.request("Welcome", null, "_sipcallid", "abc"));
	}

	@Test
	public void loadsTheConfigurationAndGreets() throws Exception {
		// LoadProperties stores the call's contact id in Properties:CallID; with a ucid given it
		// is that value, as checked below.
		SCESession call = flow.call("ucid", "00001000020000000003");
		String page = flow.post(call, "LoadProperties");
		assertEquals("Welcome", form(page));
		assertTrue(page, page.contains("Welcome to customer service."));
		assertEquals("00001000020000000003", value(call, "Properties:CallID"));
		assertEquals("Please choose a Service.", value(call, "Prompts:AskMenu2"));
		assertEquals("Press 1 for sales, 2 for support, or 3 for billing.", value(call, "Prompts:SelectMenu2"));
		// Three entries, matching the three services the SelectMenu2 text offers.
		assertEquals("3", value(call, "SecondMenuSelection:size"));
	}

	@Test
	public void selectsAndValidatesTheDataCentre() throws Exception {
		SCESession call = flow.call();
		flow.post(call, "LoadProperties");
		assertEquals("CollectCustomerID", form(flow.post(call, "SetDataCentre")));
		assertEquals("sip:agents@127.0.0.1", value(call, "SelectedDataCenter:CDN"));
		try {
			// Data-centre settings only reach calls that load the properties afterwards, so each
			// change is followed by a new call and LoadProperties. A default of "default" ends in
			// DefaultError, while a CDN of "agents" with a sip: default transfers the caller with
			// an error prompt.
			flow.dataCentre("sip:agents@127.0.0.1", "default");
			call = flow.call();
			flow.post(call, "LoadProperties");
			assertEquals("DefaultError", form(flow.post(call, "SetDataCentre")));
			flow.dataCentre("agents", "sip:default@127.0.0.1");
			call = flow.call();
			flow.post(call, "LoadProperties");
			String page = flow.post(call, "SetDataCentre");
			assertEquals("DefaultErrorTransfer", form(page));
			assertTrue(page, page.contains("we cannot reach an agent"));
		} finally {
			// Puts back the shared data-centre settings even when an assertion fails, so later
			// tests start from the usual configuration.
			flow.dataCentre("sip:agents@127.0.0.1", "sip:default@127.0.0.1");
		}
	}

	@Test
	public void bypassChecks() throws Exception {
		SCESession call = flow.begin("ani", "12345");
		set(call, "TrafficBypass:TrafficProfileAEnabled", "true");
		// Profile A sends the caller straight to the transfer and fills in English as the first
		// menu's choice.
		assertEquals("XferToAssistedConsult", form(flow.post(call, "BypassCheck")));
		assertEquals("English", value(call, "MenuCategories:Menu1Selection"));

		call = flow.begin();
		set(call, "TrafficBypass:TrafficProfileBEnabled", "true");
		// Profile B only skips ahead to collecting the customer id.
		assertEquals("CollectCustomerID", form(flow.post(call, "BypassCheck")));

		// a context id in the incoming UUI ("CTX-7,VO" in hex) makes the caller known
		call = flow.begin("uui", "00;C8,4354582D372C564F;");
		assertEquals("CTX-7", value(call, "Context:ContextId"));
		// A known caller skips the customer id and is asked the agent type at once.
		assertEquals("SelectSpecifiedResource", form(flow.post(call, "BypassCheck")));
	}

	@Test
	public void collectsTheCustomerIdAndAgentType() throws Exception {
		SCESession call = flow.begin();
		// The posted node is the one named in the form's action, and it receives the value entered
		// in the previous form.
		assertEquals("SelectSpecifiedResource", form(flow.post(call, "SelectSpecifiedResource", "CollectCustomerID___value", "12345")));
		assertEquals("12345", value(call, "CollectCustomerID:value"));
		// 4 is outside the three agent types, so the question is asked again. 3 names a specific
		// agent, and 1 clears the agent name.
		assertEquals("SelectSpecifiedResource", form(flow.post(call, "SetSpecifiedResource", "SelectSpecifiedResource___value", "4")));
		assertEquals("SelectFirstMenu", form(flow.post(call, "SetSpecifiedResource", "SelectSpecifiedResource___value", "3")));
		assertEquals("agent1@Main", value(call, "Properties:SpecifiedResource"));
		assertEquals("SelectFirstMenu", form(flow.post(call, "SetSpecifiedResource", "SelectSpecifiedResource___value", "1")));
		assertEquals("", value(call, "Properties:SpecifiedResource"));
		// a required agent: no menus and no metrics
		assertEquals("XferToAssistedConsult", form(flow.post(call, "SetSpecifiedResource", "SelectSpecifiedResource___value", "2")));
		assertEquals("", value(call, "ServiceMetricsResponse"));
	}

	@Test
	public void attributeMenusAskAgainUntilAValidChoice() throws Exception {
		SCESession call = chooseAgentType("1");
		// An empty entry and the out-of-range key 3 both repeat the first menu; only 2 moves on.
		assertEquals("SelectFirstMenu", form(flow.post(call, "SetFirstMenu", "SelectFirstMenu___value", "")));
		assertEquals("SelectFirstMenu", form(flow.post(call, "SetFirstMenu", "SelectFirstMenu___value", "3")));
		assertEquals("SelectSecondMenu", form(flow.post(call, "SetFirstMenu", "SelectFirstMenu___value", "2")));
		assertEquals("SelectSecondMenu", form(flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "4")));
		assertEquals("XferToAssistedConsult", form(flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "1")));
		// First-menu key 2 maps to Spanish and second-menu key 1 maps to Sales.
		assertEquals("Spanish", value(call, "MenuCategories:Menu1Selection"));
		assertEquals("Sales", value(call, "MenuCategories:Menu2Selection"));
	}

	@Test
	public void serviceMetricsDecideTheUnstaffedAnnouncement() throws Exception {
		SCESession call = chooseMenus("1");
		assertEquals("XferToAssistedConsult", form(flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "1")));
		// Service 1 reports two staffed agents and a wait of 60, so the caller is transferred
		// without an announcement.
		assertEquals("2", value(call, "MetricsResponseService1:ResourceStaffedCount"));
		assertEquals("60", value(call, "MetricsResponseService1:EWT"));

		call = chooseMenus("1");
		String page = flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "3");
		assertEquals("AnnounceUnstaffed", form(page));
		assertTrue(page, page.contains("There are no agents available"));
		// Takes the fetchaudio URL out of the page and checks that the server actually serves it.
		String fetchAudio = page.replaceAll("(?s).*\"fetchaudio\" value=\"([^\"]+)\".*", "$1");
		assertEquals(200, ((HttpURLConnection) new URL(fetchAudio).openConnection()).getResponseCode());
		assertEquals("XferToAssistedConsult", form(flow.post(call, "GetCustomer")));

		call = chooseMenus("1");
		set(call, "Properties:WAMetricsURL", "/services/WorkAssignment/none");
		// A metrics URL that leads to no service sends the caller to the error transfer.
		assertEquals("DefaultErrorTransfer", form(flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "1")));
	}

	@Test
	public void looksTheCustomerUpAndStoresTheContext() throws Exception {
		SCESession call = chooseMenus("1");
		set(call, "Properties:UseCustomerAPI", "true");
		// With the customer API turned on, the customer is looked up and a context is created
		// before the transfer; the raw UUI is the context id, VO and N.
		assertEquals("XferToAssistedConsult", form(flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "1")));
		String contextId = value(call, "Context:ContextId");
		assertEquals(contextId + ",VO,N", value(call, "UserToUser:Raw"));
		// Reads the stored context back over HTTP. "12345#1#1#1" joins, with #, the account 12345,
		// agent type 1, first-menu key 1 and second-menu key 1.
		String context = new Scanner(new URL("http://127.0.0.1:" + flow.standIn.httpPort()
				+ "/services/ContextStore/contexts/" + contextId).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(context, context.contains("\"groupId\":\"C1001\"") && context.contains("\"CollectedDigits\":\"12345#1#1#1\""));
		// the orphan UpdateUCID updates the stored context by its id
		assertEquals("XferToAssistedConsult", form(flow.post(call, "UpdateUCID")));
		// The update keeps the context id and changes the last UUI field from N to T.
		assertEquals(contextId + ",VO,T", value(call, "UserToUser:Raw"));

		call = chooseMenus("1");
		set(call, "Properties:UseCustomerAPI", "true");
		set(call, "CollectCustomerID:value", "77777");
		String page = flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "1");
		assertEquals("DefaultErrorTransfer", form(page));
		// Account 77777 is not found, so the caller hears the missing-record message.
		assertTrue(page, page.contains("cannot find your customer record"));

		call = chooseMenus("1");
		set(call, "ContextStoreInput:clusterIP", "127.0.0.1:1");
		// Nothing listens on port 1, so the create request throws. StoreContext's catch branch
		// then sets the ContextFailed prompt and branches to DefaultErrorTransfer.
		page = flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "1");
		assertEquals("DefaultErrorTransfer", form(page));
		assertTrue(page, page.contains("cannot store your details"));
	}

	@Test
	public void transfersToTheDataCentreCdn() throws Exception {
		for (String type : new String[] { "blind", "bridged", "consult" }) {
			SCESession call = chooseMenus("1");
			set(call, "Properties:XferType", type);
			String page = flow.post(call, "SetSecondMenu", "SelectSecondMenu___value", "1");
			// The node name comes from the transfer type with its first letter in capitals, e.g.
			// "bridged" gives XferToAssistedBridged.
			assertEquals("XferToAssisted" + Character.toUpperCase(type.charAt(0)) + type.substring(1), form(page));
			assertTrue(page, page.contains("<transfer") && page.contains("sip:agents@127.0.0.1"));
			assertTrue(page, page.contains(value(call, "UserToUser:Encoded")));
			assertTrue(page, page.contains("Please hold while we connect you to an agent."));
			// The transfer page continues to the End node once the transfer finishes.
			assertTrue(page, page.contains("End?"));
		}
	}

	@Test
	public void errorsGoThroughTransferCheckAndHangUpEndsTheCall() throws Exception {
		SCESession call = flow.begin();
		set(call, "Validation:ddnIsValid", "true");
		set(call, "Prompts:ErrorMessage", "Test error.");
		// the selected data centre's default destination, not the first one's
		set(call, "SelectedDataCenter:DefaultDN", "sip:backup@127.0.0.1");
		// When the destination is valid, the caller is transferred to the selected data centre's
		// default destination and hears the error message.
		String page = flow.post(call, "TransferCheck");
		assertEquals("DefaultErrorTransfer", form(page));
		assertTrue(page, page.contains("sip:backup@127.0.0.1") && page.contains("Test error."));
		set(call, "Validation:ddnIsValid", "false");
		// When the destination is invalid, the caller gets the error form without a transfer.
		assertEquals("DefaultError", form(flow.post(call, "TransferCheck")));
		assertTrue(flow.post(call, "CustomerDisconnect").contains("<exit"));
	}

	@Test
	public void theTerminationUrlEndsTheCall() throws Exception {
		SCESession call = flow.call();
		// connect returns the open connection, not just the body, so the TerminationURL header can
		// be read.
		HttpURLConnection page = flow.connect("LoadProperties", call.getSessionId());
		assertEquals("Welcome", form(read(page)));
		HttpURLConnection termination = (HttpURLConnection) new URL(page.getHeaderField("TerminationURL")).openConnection();
		assertEquals(200, termination.getResponseCode());
		// Once the termination URL has been called, the session is gone and a later request fails.
		assertEquals("HTTP 500", flow.request("LoadProperties", call.getSessionId()));
	}

	/** A call that entered the account 12345 and chose the agent type */
	private static SCESession chooseAgentType(String type) throws Exception {
		SCESession call = flow.begin("ani", "5551234");
		// As in the earlier tests, posting to SelectSpecifiedResource delivers the
		// CollectCustomerID answer.
		flow.post(call, "SelectSpecifiedResource", "CollectCustomerID___value", "12345");
		flow.post(call, "SetSpecifiedResource", "SelectSpecifiedResource___value", type);
		return call;
	}

	/** A call that chose "any agent" and the first menu's option, and is asked the second menu */
	private static SCESession chooseMenus(String first) throws Exception {
		SCESession call = chooseAgentType("1");
		// Posting to SetFirstMenu answers the first menu, which leaves the call waiting on the
		// second menu.
		flow.post(call, "SetFirstMenu", "SelectFirstMenu___value", first);
		return call;
	}
}
