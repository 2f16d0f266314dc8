/*
 * Part of the stand-in server (see StandInServer): stands in for the Experience Portal manager's
 * configurable application variables service.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * <code>GET /appruntimevars?application=&lt;name&gt;</code>: 200 text/plain, one line
 * <code>name&lt;TAB&gt;type&lt;TAB&gt;value</code> per variable of the application, 404 if the application is
 * unknown. Data: appruntimevars.txt, lines <code>application&lt;TAB&gt;name&lt;TAB&gt;type&lt;TAB&gt;value</code>.
 */
public class AppRuntimeVarsService implements HttpHandler {
	public static final String PATH = "/appruntimevars";

	private final DataFile data;

	public AppRuntimeVarsService(File dataDir) {
		data = new DataFile(dataDir, "appruntimevars.txt");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String application = Exchanges.query(exchange).get("application");
		List<String[]> rows = application == null ? null : data.rows(application);
		if (rows == null || rows.isEmpty()) {
			Exchanges.send(exchange, 404, "");
		} else if (!"GET".equals(exchange.getRequestMethod())) {
			Exchanges.send(exchange, 405, "");
		} else {
			StringBuilder body = new StringBuilder();
			for (String[] row : rows)
				body.append(String.join("\t", row)).append('\n');
			Exchanges.send(exchange, 200, body.toString());
		}
	}
}
