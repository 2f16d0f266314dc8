package connectivity.ws.operations;

import com.jaltatia.sce.runtime.connectivity.restws.CallService;
import com.jaltatia.sce.runtime.connectivity.restws.WsParam;
import com.jaltatia.sce.runtimecommon.SCESession;

import connectivity.ws.ServiceUrl;
import flow.constants.SSAConstants;
import flow.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.namespace.QName;

import org.json.JSONObject;

/**
 * REST operation of the context store: creates a context from ContextStoreInput:data
 * (POST to ContextStoreInput:clusterIP) and stores the reply {data, message, status}
 * in the variable output; output:data is the id of the new context.
 */
public class ContextStoreCreate extends CallService {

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
		super(mySession);
		setServiceName("ContextStore");
		setOperation(new QName("ContextStore"));
		setHttpMethod(httpMethod);
		setUseQuery("false");
		setUseBody("true");
		setUseJavaObject("true");
		setOutputFormat("String");
		setMessageBody(BODY);
		String touchpoint = Utils.getVariableField("ContextStoreInput", "touchpoint", mySession);
		setEndPoint(ServiceUrl.build(mySession,
				Utils.getVariableField("ContextStoreInput", "clusterIP", mySession),
				PATH + resource + "?touchpoint=" + encode(Utils.isStringBlank(touchpoint) ? SSAConstants.CS_TOUCHPOINT : touchpoint)));
		addOutParameter(new WsParam(new QName("(ALL)"), "output:data", 0));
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
	 * Stores the fields of the JSON reply into output:data, output:message and output:status
	 */
	@Override
	protected void parseRestReturn(Object value) throws Exception {
		if (!(value instanceof String)) {
			super.parseRestReturn(value);
			return;
		}
		JSONObject reply = new JSONObject((String) value);
		setVariableValue("output:data", reply.optString("data"));
		setVariableValue("output:message", reply.optString("message"));
		setVariableValue("output:status", reply.optString("status"));
	}

}
