/*
 * Stand-in for the servers of the maker's platform that this product talks to and that cannot be had here:
 * the Experience Portal manager (its web services, e.g. the configurable application variables) and the
 * call-flow designer's simulator (which hands configurable variables to the "Desktop" runtime over a line
 * protocol). It serves everything from plain data files under a data directory (default stubs/data).
 *
 * Start: java -cp target/classes standin.StandInServer [httpPort [simulatorPort [dataDir]]]
 * (or system properties standin.httpPort, standin.simulatorPort, standin.dataDir; defaults 9090, 7000, stubs/data).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The stand-in server: one HTTP server for the portal manager's services and the simulator's socket,
 * both on the loopback interface.
 */
public class StandInServer {
	public static final int DEFAULT_HTTP_PORT = 9090;

	private final HttpServer server;
	private final SimulatorService simulator;

	private StandInServer(int httpPort, int simulatorPort, File dataDir) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);

		// ---- HTTP services: add one line per service (path, handler) here ----
		server.createContext(AppRuntimeVarsService.PATH, new AppRuntimeVarsService(dataDir));
		server.createContext(WorkAssignmentService.PATH, new WorkAssignmentService(dataDir));
		server.createContext(ContextStoreService.PATH, new ContextStoreService());
		server.createContext(CustomerManagementService.PATH, new CustomerManagementService(dataDir));
		// ---- end of HTTP services ----

		simulator = new SimulatorService(simulatorPort, dataDir);
		server.start();
	}

	/**
	 * Starts the server.
	 * 
	 * @param httpPort port of the HTTP services, 0 for a free port
	 * @param simulatorPort port of the simulator, 0 for a free port, -1 for none
	 * @param dataDir directory of the data files
	 */
	public static StandInServer start(int httpPort, int simulatorPort, File dataDir) throws IOException {
		return new StandInServer(httpPort, simulatorPort, dataDir);
	}

	public int httpPort() {
		return server.getAddress().getPort();
	}

	/**
	 * @return the simulator's port, -1 if it does not run
	 */
	public int simulatorPort() {
		return simulator.port();
	}

	public void stop() {
		server.stop(0);
		simulator.stop();
	}

	public static void main(String[] args) throws IOException {
		int httpPort = Integer.parseInt(arg(args, 0, "standin.httpPort", "" + DEFAULT_HTTP_PORT));
		int simulatorPort = Integer.parseInt(arg(args, 1, "standin.simulatorPort", "" + SimulatorService.DEFAULT_PORT));
		File dataDir = new File(arg(args, 2, "standin.dataDir", "stubs/data"));
		StandInServer s = start(httpPort, simulatorPort, dataDir);
		System.out.println("Stand-in server: http://localhost:" + s.httpPort() + ", simulator port "
				+ s.simulatorPort() + ", data " + dataDir.getAbsolutePath());
	}

	private static String arg(String[] args, int i, String property, String def) {
		return args.length > i ? args[i] : System.getProperty(property, def);
	}
}
