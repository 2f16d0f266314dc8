/*
 * Starts, once for the class, a StandInServer with a file of configurable-variable values and a
 * Jetty server with four web applications, each mapping AdminVariableInfo and CallStart; the tests
 * then request pages through get(). CallStart runs Initializer and then creates variables through
 * AdminVariableFactory, so what it prints shows the values loaded for the application named in
 * __VPappname. The portal contexts reach the StandInServer through vp-portal-url, and the
 * simulator test runs only when port 7000 could be taken. The last test loads AdminVarCache
 * directly with a replaced paramService.
 */
package com.jaltatia.vp.admin.variables.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/**
 * Configurable variables: loaded at call start from the portal manager or the simulator
 * (the stand-in server), read through the variables the flow declares, described to the portal.
 */
public class AdminVariablesTest {
	/**
	 * Passed when creating variables so that AdminVariableFactory supplies their values.
	 */
	private static final String FACTORY = AdminVariableFactory.class.getName();
	/**
	 * The flow's web application, relative to the working directory; its data/adminvarinfo.xml
	 * describes the variables.
	 */
	private static final File WEBAPP = new File("005_flow/src/main/webapp");

	private static StandInServer standIn;
	/**
	 * True only when the StandInServer got port 7000.
	 */
	private static boolean simulatorRuns;
	private static Server jetty;

	/**
	 * What the flow's Start does for configurable variables: runs the lifecycle class at call
	 * start, then declares the variables through the factory; answers their values.
	 */
	public static class CallStart extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// The platform toolkit is chosen by the context's runtime-Platform init parameter.
			SCESession session = SCESession.getSession(request, response, this,
					Toolkit.getPlatformClientToolkit(getServletContext().getInitParameter("runtime-Platform")));
			// Runs first so the variables created next see the values loaded for this call.
			new Initializer().applicationStarted(session, true);
			IVariable dataCenter = ComplexVariable.createComplexVariable("DataCenter1", new String[] { "CDN", "Name" },
					FACTORY, session, false, false);
			IVariable active = SimpleVariable.createSimpleVariable("ActiveDataCenter", "", FACTORY, session, false, false);
			response.getWriter().print(dataCenter.getComplexVariable().getField("CDN").getStringValue() + "|"
					+ active.getSimpleVariable().getStringValue());
			// Removing the session makes every request a new call.
			session.removeSession();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		File data = Files.createTempDirectory("standin").toFile();
		// Tab-separated rows of application, variable or variable:field, type and value; the two
		// applications get different CDN values.
		Files.write(new File(data, "appruntimevars.txt").toPath(), Arrays.asList(
				"Portal App\tDataCenter1:CDN\tString\tsip:portal@127.0.0.1",
				"Portal App\tActiveDataCenter\tString\tDataCenter2",
				"WorkAssignmentSelfService\tDataCenter1:CDN\tString\tsip:desktop@127.0.0.1"), StandardCharsets.UTF_8);
		try {
			// the runtime's simulator client knows port 7000 only
			standIn = StandInServer.start(0, 7000, data);
			simulatorRuns = true;
		} catch (BindException e) {
			// -1 replaces the simulator port when 7000 is taken, and simulatorRuns stays false.
			standIn = StandInServer.start(0, -1, data);
		}
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.addHandler(context("/portal", "Experience Portal"));
		contexts.addHandler(context("/desktop", "Desktop"));
		// an application that uses the module "mod", served by the same server
		File modular = Files.createTempDirectory("modular").toFile();
		// The main application lists module mod in data/project.module and uses the flow's
		// adminvarinfo.xml.
		new File(modular, "data").mkdir();
		Files.copy(new File(WEBAPP, "data/adminvarinfo.xml").toPath(), new File(modular, "data/adminvarinfo.xml").toPath());
		Files.write(new File(modular, "data/project.module").toPath(),
				Arrays.asList("<ModuleTOC><moduleref name=\"mod\"/></ModuleTOC>"), StandardCharsets.UTF_8);
		ServletContextHandler withModule = context("/main", "Experience Portal");
		withModule.setResourceBase(modular.getAbsolutePath());
		contexts.addHandler(withModule);
		contexts.addHandler(context("/mod", "Experience Portal"));
		// Port 0 lets the system pick a free port on loopback; tests read it from jetty.getURI().
		jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		jetty.setHandler(contexts);
		jetty.start();
	}

	private static ServletContextHandler context(String path, String platform) {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath(path);
		context.setResourceBase(WEBAPP.getAbsolutePath());
		context.setInitParameter("runtime-Platform", platform);
		context.setInitParameter("vp-portal-url", "http://127.0.0.1:" + standIn.httpPort());
		ServletHolder info = context.addServlet(AdminVariableInfo.class, "/AdminVariableInfo");
		// Init order 1 loads AdminVariableInfo when the context starts rather than on first
		// request.
		info.setInitOrder(1);
		context.addServlet(CallStart.class, "/Start");
		return context;
	}

	@AfterClass
	public static void stop() throws Exception {
		// Jetty stops before the StandInServer it reads from.
		jetty.stop();
		standIn.stop();
	}

	@Test
	public void portalValuesAtCallStart() throws IOException {
		assertEquals("sip:portal@127.0.0.1|DataCenter2",
				get("/portal/Start?__VPappname=Portal+App&__VPVarAppDate=1000"));
	}

	@Test
	public void simulatorValuesAtCallStart() throws IOException {
		Assume.assumeTrue("port 7000 is in use", simulatorRuns);
		// CDN comes from the WorkAssignmentSelfService row; ActiveDataCenter has no row there and
		// reads DataCenter1.
		assertEquals("sip:desktop@127.0.0.1|DataCenter1", get("/desktop/Start?__VPappname=Desktop+App"));
	}

	@Test
	public void variableDescriptionsForThePortal() throws IOException {
		String xml = get("/portal/AdminVariableInfo");
		assertTrue(xml, xml.contains("<FieldName>DataCenter2:WAClusterIP</FieldName>")
				&& xml.contains("<FieldName>jaltatiaOceanaUseSecureConnection</FieldName>"));

		// the modules' variables are read from this server; a port the request names is used only when it is this server's
		String moduleField = "<FieldName>mod.jaltatiaOceanaUseSecureConnection</FieldName>";
		// Naming Jetty's own port lets mod's variables be read and listed.
		xml = get("/main/AdminVariableInfo?localhostport=" + jetty.getURI().getPort());
		assertTrue(xml, xml.contains(moduleField));
		// A second server counts requests to it; none may arrive, yet mod's field must still
		// appear, so the named port was not used.
		AtomicInteger otherRequests = new AtomicInteger();
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", exchange -> {
			otherRequests.incrementAndGet();
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		other.start();
		try {
			xml = get("/main/AdminVariableInfo?localhostport=" + other.getAddress().getPort());
		} finally {
			other.stop(0);
		}
		assertEquals(0, otherRequests.get());
		assertTrue(xml, xml.contains(moduleField));
	}

	@Test
	public void defaultsWhenNotLoadedAndWritesRefused() throws IOException {
		try (InputStream in = new FileInputStream(new File(WEBAPP, "data/adminvarinfo.xml"))) {
			// Loads the variable descriptions, which supply defaults such as WAClusterIP =
			// localhost:9090.
			AdminVarCache.loadAdminMetaInfo(in);
		}
		MockSession session = new MockSession(false);
		session.setAppName("Unit App");
		// Loading then returns only DataCenter1:CDN; the finally block resets paramService so
		// later code does not see it.
		AdminVarCache.paramService = new IClientProxy() {
			public HashMap<String, String> getParams(String ignored) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("DataCenter1:CDN", "sip:loaded@127.0.0.1");
				return params;
			}

			public String getType(String name) {
				return "String";
			}
		};
		try {
			AdminVarCache.loadAdminVarCache("Unit App", true, new Date(1), session);
		} finally {
			AdminVarCache.paramService = null;
		}
		IVariable dataCenter = new AdminVariableFactory().createVariable("DataCenter1",
				new String[] { "CDN", "WAClusterIP", "Unknown" }, session);
		IVariableField cdn = dataCenter.getComplexVariable().getField("CDN");
		assertEquals("sip:loaded@127.0.0.1", cdn.getStringValue());
		// WAClusterIP falls back to its described default, and the undescribed field Unknown reads
		// empty.
		assertEquals("localhost:9090", dataCenter.getComplexVariable().getField("WAClusterIP").getStringValue());
		assertEquals("", dataCenter.getComplexVariable().getField("Unknown").getStringValue());
		try {
			// A write throws UnsupportedOperationException and leaves the loaded value.
			cdn.setValue("sip:other@127.0.0.1");
			fail("write accepted");
		} catch (UnsupportedOperationException e) {
			assertEquals("sip:loaded@127.0.0.1", cdn.getStringValue());
		}
		try {
			// A configurable variable refuses a collection with IllegalStateException.
			new AdminVariableFactory().createVariable("ActiveDataCenter", "", session).addCollection();
			fail("collection accepted");
		} catch (IllegalStateException e) {
			// expected
		}
	}

	private static String get(String path) throws IOException {
		try (Scanner in = new Scanner(new URL(jetty.getURI().resolve(path).toString()).openStream(), "UTF-8")) {
			// The \A delimiter reads the whole body as one token; an empty body gives "".
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}
}
