// Part of the stand-in server (see StandInServer): stands in for the customer lookup of the maker's
// Customer Management service, which is not available here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET {PATH}?accountId=..&amp;phone=.. finds a customer in the data file customers.txt (read on every
 * request; lines customerId TAB phone TAB accountId): by account number when one is given, else by
 * phone number. Answers {"customerId":..,"phone":..,"accountId":..}, or 404 when none matches.
 */
public class CustomerManagementService implements HttpHandler {

	public static final String PATH = "/services/CustomerManagement/customers";

	private final DataFile data;

	public CustomerManagementService(File dataDir) {
		data = new DataFile(dataDir, "customers.txt");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod())) {
			Exchanges.send(exchange, 405, "GET only");
			return;
		}
		Map<String, String> query = Exchanges.query(exchange);
		String account = query.get("accountId");
		String phone = query.get("phone");
		boolean byAccount = account != null && !account.isEmpty();
		if (!byAccount && (phone == null || phone.isEmpty())) {
			Exchanges.send(exchange, 400, "accountId or phone required");
			return;
		}
		for (String[] fields : data.rows()) {
			if (fields.length >= 3 && (byAccount ? fields[2].equals(account) : fields[1].equals(phone))) {
				Map<String, String> customer = new LinkedHashMap<String, String>();
				customer.put("customerId", fields[0]);
				customer.put("phone", fields[1]);
				customer.put("accountId", fields[2]);
				Exchanges.send(exchange, 200, Json.object(customer));
				return;
			}
		}
		Exchanges.send(exchange, 404, "No customer found");
	}
}
