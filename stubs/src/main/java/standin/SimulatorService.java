/*
 * Part of the stand-in server (see StandInServer): stands in for the call-flow designer's simulator,
 * which hands the configurable variables to an application running on the "Desktop" platform.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Line protocol: the client sends <code>giveme_app_variables</code>, the simulator answers one line
 * <code>name|value</code> per variable, then <code>bye</code>, and closes. The variables are those of the
 * application WorkAssignmentSelfService in appruntimevars.txt.
 */
public class SimulatorService implements Runnable {
	public static final int DEFAULT_PORT = 7000;
	public static final String REQ_COMMAND = "giveme_app_variables";
	public static final String BYE = "bye";
	/** the application whose variables the simulator hands out */
	private static final String APPLICATION = "WorkAssignmentSelfService";

	private final ServerSocket socket;
	private final DataFile data;

	/**
	 * @param port the port, 0 for a free port, -1 for no simulator
	 */
	public SimulatorService(int port, File dataDir) throws IOException {
		data = new DataFile(dataDir, "appruntimevars.txt");
		socket = port < 0 ? null : new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		if (socket != null) {
			Thread thread = new Thread(this, "standin-simulator");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public int port() {
		return socket == null ? -1 : socket.getLocalPort();
	}

	public void stop() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ignore) {
		}
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8));
				if (REQ_COMMAND.equals(in.readLine()))
					for (String[] row : data.rows(APPLICATION))
						out.print(row[0] + "|" + (row.length > 2 ? row[2] : "") + "\n");
				out.print(BYE + "\n");
				out.flush();
			} catch (IOException e) {
				if (!socket.isClosed())
					System.err.println("simulator: " + e);
			}
		}
	}
}
