package flow;

import com.jaltatia.sce.runtime.IPluggableConnectorLifeCycle;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IPlatformClientToolkit;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import standin.StandInServer;

/**
 * Runs the flow's web application (005_flow/src/main/webapp) in embedded Jetty on a free loopback port,
 * with the stand-in server (portal manager, work assignment, context store, customer management) on
 * another one, and drives the flow's servlets over HTTP as the voice browser does.
 * <p>
 * The runtime licence refuses every new call at Start, so {@link #call} prepares a call session as Start
 * leaves it (the flow's own Start.initializeVariables, the application frame, the lifecycle Initializer
 * that loads the configurable variables) through a test servlet, and the tests go on from there.
 */
class FlowTestSupport {

	static final String APP = "WorkAssignmentSelfService";

	/** Sessions prepared by {@link Prepare}, by session id */
	static final Map<String, SCESession> SESSIONS = new ConcurrentHashMap<String, SCESession>();

	/** Prepares a call session as Start leaves it; request values session___&lt;field&gt; set session variable fields */
	public static class Prepare extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			SCESession session = SCESession.getSession(req, resp, this, (IPlatformClientToolkit) null);
			Start start = new Start();
			session.pushFrame(session.getAppName());
			session.setRootDoc(start.getRootDoc());
			start.initializeVariables(session);
			session.setDefaultLanguage();
			// the browser has fetched Start (a VoiceXML page) and its root document
			session.setProperty("___sageishtmlmode", Boolean.FALSE);
			session.getCallStack().push(req.getContextPath() + "/Start");
			session.getCallStack().push(req.getContextPath() + "/AppRoot");
			IVariable lifeCycle = SimpleVariable.createSimpleVariable("___sagertlifecycle", "", null, session, false, false);
			session.putVariable(lifeCycle);
			lifeCycle.getSimpleVariable().setValue(start.getPluggableLifeCycle());
			for (String name : req.getParameterMap().keySet()) {
				// session___ is 10 characters, so session___ani=5551234 sets the session field
				// ani.
				if (name.startsWith("session___")) {
					session.getVariableField("session", name.substring(10)).setValue(req.getParameter(name));
				}
			}
			try {
				for (Object className : start.getPluggableLifeCycle()) {
					((IPluggableConnectorLifeCycle) Class.forName((String) className).newInstance()).applicationStarted(session, true);
				}
			} catch (ReflectiveOperationException e) {
				// The failure becomes an error reply. request then returns "HTTP <status>", which
				// is no session id, so call returns null.
				throw new IOException(e);
			}
			// The session is registered before its id is written, so any id the client reads is
			// found in SESSIONS.
			SESSIONS.put(session.getSessionId(), session);
			resp.getWriter().print(session.getSessionId());
		}
	}

	final StandInServer standIn;
	private final File dataDir;
	private final Server server = new Server();
	private final int port;

	/**
	 * Starts the stand-in server and the web application.
	 */
	FlowTestSupport() throws Exception {
		// Each instance gets its own data directory, so test classes never share configuration
		// files.
		dataDir = Files.createTempDirectory("flowtest").toFile();
		// Port 0 lets the server pick a free port, which httpPort() reports.
		standIn = StandInServer.start(0, -1, dataDir);
		String host = "127.0.0.1:" + standIn.httpPort();
		// FlowTest restores exactly these values after changing them.
		dataCentre("sip:agents@127.0.0.1", "sip:default@127.0.0.1");
		// Fields are separated by tabs. Attributes are name=value pairs joined by ; with
		// alternatives joined by |. For example, a1 is READY for English or Spanish and for Sales
		// or Support.
		write("workassignment.txt", "aht\t120\n"
				+ "agent\ta1\tREADY\tLanguage=English|Spanish;Service=Sales|Support;Location=Main;Channel=Voice\n"
				+ "agent\ta2\tBUSY\tLanguage=English;Service=Sales;Location=Main;Channel=Voice\n"
				+ "work\tw1\tWAITING\t45\tLanguage=English;Service=Sales;Location=Main;Channel=Voice\n");
		write("customers.txt", "C1001\t5551234\t12345\n");

		File override = new File(dataDir, "override-web.xml");
		// The override descriptor sets vp-portal-url to the StandInServer's host so the lifecycle
		// loads its variables from there.
		Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
				+ "<context-param><param-name>vp-portal-url</param-name><param-value>http://" + host
				+ "</param-value></context-param></web-app>").getBytes(StandardCharsets.UTF_8));
		// The path is relative to the working directory, so the tests must run from the directory
		// that holds 005_flow.
		WebAppContext webapp = new WebAppContext(new File("005_flow/src/main/webapp").getAbsolutePath(), "/" + APP);
		webapp.addOverrideDescriptor(override.getAbsolutePath());
		webapp.addServlet(Prepare.class, "/TestPrepare");
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 picks a free port; the actual port is only known after start.
		connector.setPort(0);
		server.addConnector(connector);
		server.setHandler(webapp);
		server.start();
		port = connector.getLocalPort();
	}

	/**
	 * Sets the configurable variables of the portal manager stand-in: DataCenter1 is active and its hosts are
	 * the stand-in server.
	 *
	 * @param cdn the value of DataCenter1:CDN (the agents' number)
	 * @param defaultDN the value of DataCenter1:DefaultDN (the default destination)
	 */
	void dataCentre(String cdn, String defaultDN) throws IOException {
		String host = "127.0.0.1:" + standIn.httpPort();
		write("appruntimevars.txt", vars("ActiveDataCenter", "DataCenter1", "DataCenter1:CDN", cdn,
				"DataCenter1:DefaultDN", defaultDN, "DataCenter1:Name", "DC1", "DataCenter1:WAClusterIP", host,
				"DataCenter1:CMClusterIP", host, "DataCenter1:CSClusterIP", host, "jaltatiaOceanaUseSecureConnection", "false"));
	}

	void stop() throws Exception {
		server.stop();
		standIn.stop();
	}

	private void write(String dataFile, String content) throws IOException {
		Files.write(new File(dataDir, dataFile).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String vars(String... nameValues) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			// Each pair becomes one tab-separated line of application, name, String and value, for
			// example WorkAssignmentSelfService, ActiveDataCenter, String, DataCenter1. An odd
			// count throws ArrayIndexOutOfBoundsException.
			sb.append(APP).append('\t').append(nameValues[i]).append("\tString\t").append(nameValues[i + 1]).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Prepares a new call as Start leaves it.
	 *
	 * @param sessionValues pairs of session field and value, e.g. "ani", "5551234"
	 * @return the call's session
	 */
	SCESession call(String... sessionValues) throws IOException {
		// Two extra slots hold the application name. An odd count of session values throws
		// ArrayIndexOutOfBoundsException.
		String[] params = new String[sessionValues.length + 2];
		params[0] = "__VPappname";
		params[1] = APP;
		for (int i = 0; i < sessionValues.length; i += 2) {
			params[i + 2] = "session___" + sessionValues[i];
			params[i + 3] = sessionValues[i + 1];
		}
		// The reply body is the session id. An error reply looks up "HTTP <status>" and gives
		// null.
		return SESSIONS.get(request("TestPrepare", null, params));
	}

	/**
	 * Requests a node of the flow as the voice browser does (POST of the given values), in a call.
	 *
	 * @return the page (VoiceXML), or "HTTP &lt;status&gt;" on an error status
	 */
	String post(SCESession call, String node, String... values) throws IOException {
		return request(node, call.getSessionId(), values);
	}

	/**
	 * Prepares a new call and runs it to the data centre selection: LoadProperties (the greeting) and
	 * SetDataCentre, as the browser does after Start.
	 */
	SCESession begin(String... sessionValues) throws IOException {
		SCESession call = call(sessionValues);
		post(call, "LoadProperties");
		post(call, "SetDataCentre");
		return call;
	}

	/** Sets a session variable field ("Var:field") of a call, as an earlier node or the configuration would */
	static void set(SCESession call, String name, String value) {
		int colon = name.indexOf(':');
		call.getVariableField(name.substring(0, colon), name.substring(colon + 1)).setValue(value);
	}

	/** @return the id of the first form of a VoiceXML page, or the page itself when it has none */
	static String form(String page) {
		int start = page.indexOf("<form id=\"");
		// The offset 10 skips <form id=". A page without a form is returned whole, so a failed
		// assertion shows it.
		return start < 0 ? page : page.substring(start + 10, page.indexOf('"', start + 10));
	}

	/** The value of a session variable field ("Var:field") or simple variable of a call */
	static String value(SCESession call, String name) {
		int colon = name.indexOf(':');
		// A name without a colon is a simple variable.
		return colon < 0 ? call.getVariableField(name).getStringValue()
				: call.getVariableField(name.substring(0, colon), name.substring(colon + 1)).getStringValue();
	}

	String request(String node, String sessionId, String... values) throws IOException {
		HttpURLConnection con = connect(node, sessionId, values);
		int status = con.getResponseCode();
		// HttpURLConnection.getInputStream throws for these statuses, so they are returned as text
		// such as "HTTP 500" for tests to compare.
		return status >= 400 ? "HTTP " + status : read(con);
	}

	/** Posts the values to a node as the voice browser does, with the call's session id when there is one */
	HttpURLConnection connect(String node, String sessionId, String... values) throws IOException {
		String url = "http://127.0.0.1:" + port + "/" + APP + "/" + node
				+ (sessionId == null ? "" : "?___DDSESSIONID=" + URLEncoder.encode(sessionId, "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// This user agent gets VoiceXML; BrowserOutputTest uses a desktop one to get HTML.
		con.setRequestProperty("User-Agent", "Voice Browser/1.0");
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Even an empty body is sent, so every node request is a POST.
		send(con, values);
		return con;
	}

	/** Posts name/value pairs as a browser submits a form */
	static void send(HttpURLConnection con, String... values) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < values.length; i += 2) {
			// Values come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(values[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(values[i + 1], "UTF-8"));
		}
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/** @return the body of the reply */
	static String read(HttpURLConnection con) throws IOException {
		try (InputStream in = con.getInputStream()) {
			// With \A as the delimiter the whole stream is one token. An empty body has none,
			// hence the empty string.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		}
	}
}
