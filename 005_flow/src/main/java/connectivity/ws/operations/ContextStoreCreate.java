package connectivity.ws.operations;

import com.jaltatia.sce.runtimecommon.SCESession;

import connectivity.ws.OceanaOperation;
import flow.constants.SSAConstants;
import flow.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * REST operation of the context store: creates a context from ContextStoreInput:data
 * (POST to ContextStoreInput:clusterIP) and stores the reply {data, message, status}
 * in the variable output; output:data is the id of the new context.
 */
public class ContextStoreCreate extends OceanaOperation {

	/** Path of the contexts resource of the context store */
	public static final String PATH = "/services/ContextStore/contexts";

	/** Base64 of the body template JSON_{ContextStoreInput:data}_ */
	private static final String BODY = "SlNPTl97Q29udGV4dFN0b3JlSW5wdXQ6ZGF0YX1f";

	public ContextStoreCreate(SCESession mySession) {
		this(mySession, "POST", "");
	}

	/**
	 * @param mySession the SCESession
	 * @param httpMethod the HTTP method
	 * @param resource the path below the contexts resource ("" or "/" + context id)
	 */
	protected ContextStoreCreate(SCESession mySession, String httpMethod, String resource) {
		super(mySession, "ContextStore", httpMethod, BODY,
				Utils.getVariableField("ContextStoreInput", "clusterIP", mySession),
				PATH + resource + "?touchpoint=" + encode(touchpoint(mySession)), "output:data");
	}

	/**
	 * @return ContextStoreInput:touchpoint, the voice automation touchpoint if it is blank
	 */
	private static String touchpoint(SCESession mySession) {
		String touchpoint = Utils.getVariableField("ContextStoreInput", "touchpoint", mySession);
		return Utils.isStringBlank(touchpoint) ? SSAConstants.CS_TOUCHPOINT : touchpoint;
	}

	/**
	 * @param value a URL path segment or query value
	 * @return the value, URL encoded
	 */
	protected static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores the fields of the JSON reply (a string: output format "String") into
	 * output:data, output:message and output:status, in place of the whole reply
	 */
	@Override
	protected void parseRestReturn(Object value) throws Exception {
		JSONObject reply = new JSONObject((String) value);
		setVariableValue("output:data", reply.optString("data"));
		setVariableValue("output:message", reply.optString("message"));
		setVariableValue("output:status", reply.optString("status"));
	}

}
