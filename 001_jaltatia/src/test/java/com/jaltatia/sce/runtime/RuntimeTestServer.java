/*
 * Starts an embedded Jetty server on a loopback port the system picks, registers servlets under
 * /App and fetches pages from it over HTTP. Calls go in order: node and targets register servlets,
 * start binds and learns the port, get sends requests, and stop ends the server.
 */
package com.jaltatia.sce.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Embedded Jetty on a free loopback port hosting runtime nodes under the
 * context /App; {@link Target} servlets answer with their own name so the
 * node a request was forwarded to can be seen.
 */
class RuntimeTestServer {

	/** Answers with the servlet path it was reached by. */
	public static class Target extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Strips the leading slash, so a request forwarded to /Staffed answers at:Staffed.
			resp.getWriter().print("at:" + req.getServletPath().substring(1));
		}
	}

	private final Server server = new Server();
	final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
	private int port;

	RuntimeTestServer() {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port; start reads the real one back.
		connector.setPort(0);
		server.addConnector(connector);
		context.setContextPath("/App");
		context.setInitParameter("runtime-DefaultLanguage", "english");
		context.setInitParameter("runtime-nature", "speech");
		server.setHandler(context);
	}

	RuntimeTestServer node(Class<? extends HttpServlet> servlet, String name) {
		context.addServlet(servlet, "/" + name);
		return this;
	}

	RuntimeTestServer targets(String... names) {
		for (String name : names) {
			context.addServlet(Target.class, "/" + name);
		}
		return this;
	}

	RuntimeTestServer start() throws Exception {
		server.start();
		// Only known after start; before it, port stays 0 and get would aim at port 0.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return this;
	}

	void stop() throws Exception {
		server.stop();
	}

	/** GET, returns "status body". */
	String get(String pathAndQuery, String userAgent) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/App/" + pathAndQuery)
				.openConnection();
		con.setRequestProperty("User-Agent", userAgent);
		int status = con.getResponseCode();
		// A status of 400 or more carries its body on the error stream, which may be null, and
		// then the body stays empty.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		String body = "";
		if (in != null) {
			// The \A delimiter makes the whole stream one token; an empty stream gives no token
			// and an empty body.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
		}
		return status + " " + body;
	}
}
