package connectivity.ws;

import com.jaltatia.sce.runtimecommon.SCESession;

import flow.constants.SSAConstants;
import flow.utils.Utils;

/**
 * Builds the URL of an Oceana service: the scheme follows the configurable variable
 * jaltatiaOceanaUseSecureConnection, the host (host:port) and the path come from the caller.
 */
public final class ServiceUrl {

	private ServiceUrl() {
	}

	/**
	 * @param mySession the SCESession
	 * @param host the host (and port) of the service
	 * @param path the path of the service, beginning with "/"
	 * @return the URL
	 */
	public static String build(SCESession mySession, String host, String path) {
		Object secure = Utils.getVariableField("jaltatiaOceanaUseSecureConnection", mySession);
		String scheme = "true".equalsIgnoreCase(String.valueOf(secure)) ? SSAConstants.HTTP_SECURE : SSAConstants.HTTP_REGULAR;
		return scheme + "//" + host + path;
	}

}
