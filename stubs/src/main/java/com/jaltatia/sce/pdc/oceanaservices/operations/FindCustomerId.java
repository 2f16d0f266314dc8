// Stand-in for the maker's Oceana services pluggable data connector (com.jaltatia.sce.pdc.oceanaservices),
// which is not available: the FindCustomerId operation, a customer lookup at Customer Management over HTTP.
package com.jaltatia.sce.pdc.oceanaservices.operations;

import com.jaltatia.sce.pdc.oceanaservices.OceanaServicesException;
import com.jaltatia.sce.runtime.IPluggableExecutable;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Finds the customer id of a caller at Customer Management:
 * <code>GET &lt;scheme&gt;//&lt;host&gt;/services/CustomerManagement/customers?phone=..&amp;accountId=..</code>
 * (only the search keys that have a value). The JSON reply (with "customerId") is stored in the
 * result variable. The scheme is https when the secure flag is set or the configurable variable
 * jaltatiaOceanaUseSecureConnection is "true". Each pair of arguments names a variable and a field
 * ("" for none or a simple variable).
 */
public class FindCustomerId extends Debugging implements IPluggableExecutable {

	/** Path of the customer resource of Customer Management */
	public static final String PATH = "/services/CustomerManagement/customers";

	private final String[] host;
	private final boolean secure;
	private final String[][] keys;
	private final String[] result;

	public FindCustomerId(String hostVar, String hostField, boolean secure,
			String emailVar, String emailField, String phoneVar, String phoneField,
			String externalIdVar, String externalIdField, String accountTypeVar, String accountTypeField,
			String accountIdVar, String accountIdField, String handleVar, String handleField,
			String platformVar, String platformField, String resultVar, String resultField) {
		this.host = new String[] { hostVar, hostField };
		this.secure = secure;
		this.keys = new String[][] {
				{ "email", emailVar, emailField }, { "phone", phoneVar, phoneField },
				{ "externalId", externalIdVar, externalIdField }, { "accountType", accountTypeVar, accountTypeField },
				{ "accountId", accountIdVar, accountIdField }, { "handle", handleVar, handleField },
				{ "platform", platformVar, platformField } };
		this.result = new String[] { resultVar, resultField };
	}

	public String getId() {
		return "FindCustomerId";
	}

	public String getTraceMessage() {
		return "Find the customer id at Customer Management " + host[0] + ":" + host[1];
	}

	public void execute(SCESession mySession) throws Exception {
		StringBuilder query = new StringBuilder();
		for (String[] key : keys) {
			String value = value(mySession, key[1], key[2]);
			if (value != null && value.length() > 0) {
				query.append(query.length() == 0 ? "?" : "&").append(key[0]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		if (query.length() == 0) {
			throw new OceanaServicesException("No customer search key has a value");
		}
		boolean https = secure || "true".equalsIgnoreCase(value(mySession, "jaltatiaOceanaUseSecureConnection", ""));
		String url = (https ? "https://" : "http://") + value(mySession, host[0], host[1]) + PATH + query;

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Accept", "application/json");
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new OceanaServicesException("No customer found at " + url);
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new OceanaServicesException("Customer Management answered " + status + " to " + url);
			}
			field(mySession, result[0], result[1]).setValue(read(connection.getInputStream()));
		} catch (IOException e) {
			throw new OceanaServicesException("Customer Management request failed: " + url, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static IVariableField field(SCESession mySession, String var, String field) {
		return mySession.getVariableField(new VariableName(var + ":" + field));
	}

	private static String value(SCESession mySession, String var, String field) {
		if (var == null || var.length() == 0) {
			return null;
		}
		return field(mySession, var, field).getStringValue();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
