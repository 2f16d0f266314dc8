/*
 * Part of the stand-in server (see StandInServer): stands in for the Experience Portal manager's
 * configurable application variables service.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
		try {
			String application = queryParameter(exchange.getRequestURI().getRawQuery(), "application");
			List<String[]> rows = application == null ? null : data.rows(application);
			if (!"GET".equals(exchange.getRequestMethod()) || rows == null || rows.isEmpty()) {
				exchange.sendResponseHeaders(rows == null || rows.isEmpty() ? 404 : 405, -1);
				return;
			}
			StringBuilder body = new StringBuilder();
			for (String[] row : rows)
				body.append(String.join("\t", row)).append('\n');
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} finally {
			exchange.close();
		}
	}

	static String queryParameter(String query, String name) throws IOException {
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name))
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		return null;
	}
}
