package connectivity.ws;

import com.jaltatia.sce.runtime.connectivity.restws.CallService;
import com.jaltatia.sce.runtime.connectivity.restws.WsParam;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.constants.SSAConstants;
import flow.utils.Utils;

import javax.xml.namespace.QName;

/**
 * A REST operation of an Oceana service: sends a JSON body and stores the whole reply as a
 * string. The scheme of its URL follows the configurable variable jaltatiaOceanaUseSecureConnection,
 * the host (host:port) and the path come from the operation.
 */
public abstract class OceanaOperation extends CallService {

	/**
	 * @param mySession the SCESession
	 * @param name the name of the operation
	 * @param httpMethod the HTTP method
	 * @param body the Base64 of the body template (JSON_{var}_)
	 * @param host the host (and port) of the service
	 * @param path the path of the service, beginning with "/"
	 * @param replyVariable the variable (field) the reply goes into
	 */
	protected OceanaOperation(SCESession mySession, String name, String httpMethod, String body,
			String host, String path, String replyVariable) {
		super(mySession);
		setServiceName(name);
		setOperation(new QName(name));
		setHttpMethod(httpMethod);
		setUseQuery("false");
		setUseBody("true");
		setUseJavaObject("true");
		setOutputFormat("String");
		setMessageBody(body);
		Object secure = Utils.getVariableField("jaltatiaOceanaUseSecureConnection", mySession);
		String scheme = "true".equalsIgnoreCase(String.valueOf(secure)) ? SSAConstants.HTTP_SECURE : SSAConstants.HTTP_REGULAR;
		setEndPoint(scheme + "//" + host + path);
		addOutParameter(new WsParam(new QName("(ALL)"), replyVariable, 0));
	}

}
