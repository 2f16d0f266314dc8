// Part of the stand-in server (see StandInServer): stands in for the service metrics request of the
// maker's Work Assignment service, which is not available here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST {"id":..,"serviceMap":{"1":{"attributes":{"Category":["Value",..],..},"priority":n},..}}
 * answers {"requestId":..,"serviceMetricsResponseMap":{"1":{"metrics":{..}},..}}, computing each
 * service's metrics from the agents and the work in the data file workassignment.txt (read on
 * every request; format described in the file). An agent or a work item belongs to a service when
 * it has every requested value of every requested category; a service without agents is unstaffed.
 */
public class WorkAssignmentService implements HttpHandler {

	public static final String PATH = "/services/WorkAssignment/metrics";

	private final DataFile data;

	public WorkAssignmentService(File dataDir) {
		data = new DataFile(dataDir, "workassignment.txt");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			Exchanges.send(exchange, 405, "POST only");
			return;
		}
		Map<?, ?> request;
		try {
			request = (Map<?, ?>) Json.parse(Exchanges.body(exchange));
		} catch (RuntimeException e) {
			Exchanges.send(exchange, 400, "Bad metrics request: " + e.getMessage());
			return;
		}
		Object serviceMap = request.get("serviceMap");
		if (!(serviceMap instanceof Map) || ((Map<?, ?>) serviceMap).isEmpty()) {
			Exchanges.send(exchange, 400, "Bad metrics request: no serviceMap");
			return;
		}
		List<String[]> lines = data.rows();
		StringBuilder reply = new StringBuilder("{\"requestId\":")
				.append(Json.quote(String.valueOf(request.get("id")))).append(",\"serviceMetricsResponseMap\":{");
		for (Map.Entry<?, ?> service : ((Map<?, ?>) serviceMap).entrySet()) {
			Object attributes = service.getValue() instanceof Map ? ((Map<?, ?>) service.getValue()).get("attributes") : null;
			if (!(attributes instanceof Map)) {
				Exchanges.send(exchange, 400, "Bad metrics request: service " + service.getKey() + " has no attributes");
				return;
			}
			reply.append(reply.charAt(reply.length() - 1) == '{' ? "" : ",")
					.append(Json.quote(String.valueOf(service.getKey()))).append(":{\"metrics\":")
					.append(Json.object(metrics((Map<?, ?>) attributes, lines))).append('}');
		}
		Exchanges.send(exchange, 200, reply.append("}}").toString());
	}

	private static Map<String, String> metrics(Map<?, ?> requested, List<String[]> lines) {
		int staffed = 0, ready = 0, busy = 0, waiting = 0, processing = 0, completed = 0, answered = 0;
		long oldest = 0, answerSeconds = 0, aht = 0;
		for (String[] line : lines) {
			if (line[0].equals("aht")) {
				aht = Long.parseLong(line[1].trim());
			} else if (line[0].equals("agent") && matches(requested, line[3])) {
				staffed++;
				ready += line[2].equals("READY") ? 1 : 0;
				busy += line[2].equals("BUSY") ? 1 : 0;
			} else if (line[0].equals("work") && matches(requested, line[4])) {
				long seconds = Long.parseLong(line[3].trim());
				if (line[2].equals("WAITING")) {
					waiting++;
					oldest = Math.max(oldest, seconds);
				} else {
					processing += line[2].equals("PROCESSING") ? 1 : 0;
					completed += line[2].equals("COMPLETED") ? 1 : 0;
					answered++;
					answerSeconds += seconds;
				}
			}
		}
		// expected wait: the work ahead of a new call, beyond the ready agents, shared among the staffed agents
		long ewt = staffed == 0 ? -1 : Math.max(0, waiting + 1 - ready) * aht / staffed;
		Map<String, String> metrics = new LinkedHashMap<String, String>();
		metrics.put("EWT", String.valueOf(ewt));
		metrics.put("ResourceStaffedCount", String.valueOf(staffed));
		metrics.put("ResourceReadyCount", String.valueOf(ready));
		metrics.put("ResourceBusyCount", String.valueOf(busy));
		metrics.put("ProcessingWorkCount", String.valueOf(processing));
		metrics.put("WaitingWorkCount", String.valueOf(waiting));
		metrics.put("CompletedWorkCount", String.valueOf(completed));
		metrics.put("OldestWorkWaiting", String.valueOf(oldest));
		metrics.put("ServiceOccupancy", String.valueOf(staffed == 0 ? 0 : busy * 100 / staffed));
		metrics.put("RollingASA", String.valueOf(answered == 0 ? 0 : answerSeconds / answered));
		return metrics;
	}

	/** @param attributes Category=Value|Value;Category=Value */
	private static boolean matches(Map<?, ?> requested, String attributes) {
		Map<String, List<String>> has = new HashMap<String, List<String>>();
		for (String attribute : attributes.split(";")) {
			String[] pair = attribute.split("=", 2);
			if (pair.length == 2) {
				has.put(pair[0].trim(), Arrays.asList(pair[1].trim().split("\\|")));
			}
		}
		for (Map.Entry<?, ?> category : requested.entrySet()) {
			List<String> values = has.get(String.valueOf(category.getKey()));
			Object wanted = category.getValue();
			for (Object value : wanted instanceof List ? (List<?>) wanted : Arrays.asList(wanted)) {
				if (values == null || !values.contains(String.valueOf(value))) {
					return false;
				}
			}
		}
		return true;
	}
}
