// Part of the stand-in server (see StandInServer): stands in for the maker's Context Store service,
// which is not available here. Contexts are kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST {PATH}?touchpoint=.. with a context (JSON object) creates it, under its "contextId" when that
 * is not empty, else under a new id; PUT {PATH}/id replaces the data of a context; GET {PATH}/id reads it.
 * Create and update answer 200 {"data":"&lt;context id&gt;","message":..,"status":"200"}; an unknown id is 404.
 */
public class ContextStoreService implements HttpHandler {

	public static final String PATH = "/services/ContextStore/contexts";

	private final Map<String, String> contexts = new ConcurrentHashMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String id = exchange.getRequestURI().getPath().substring(PATH.length()).replaceFirst("^/", "");
		if (id.isEmpty() && "POST".equals(method)) {
			String context = Exchanges.body(exchange);
			Object contextId;
			try {
				contextId = ((Map<?, ?>) Json.parse(context)).get("contextId");
			} catch (RuntimeException e) {
				Exchanges.send(exchange, 400, "Bad context: " + e.getMessage());
				return;
			}
			id = contextId == null || String.valueOf(contextId).isEmpty() ? "CTX-" + UUID.randomUUID() : String.valueOf(contextId);
			contexts.put(id, context);
			reply(exchange, 200, id, "Context created");
		} else if (!id.isEmpty() && !contexts.containsKey(id)) {
			Exchanges.send(exchange, 404, "No context " + id);
		} else if ("PUT".equals(method)) {
			contexts.put(id, Exchanges.body(exchange));
			reply(exchange, 200, id, "Context updated");
		} else if ("GET".equals(method) && !id.isEmpty()) {
			Exchanges.send(exchange, 200, contexts.get(id));
		} else {
			Exchanges.send(exchange, 405, "Not supported: " + method + " " + exchange.getRequestURI().getPath());
		}
	}

	private static void reply(HttpExchange exchange, int status, String id, String message) throws IOException {
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("data", id);
		reply.put("message", message);
		reply.put("status", String.valueOf(status));
		Exchanges.send(exchange, status, Json.object(reply));
	}
}
