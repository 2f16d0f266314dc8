package connectivity.ws.operations;

import com.jaltatia.sce.runtime.connectivity.restws.CallService;
import com.jaltatia.sce.runtime.connectivity.restws.WsParam;
import com.jaltatia.sce.runtimecommon.SCESession;

import connectivity.ws.ServiceUrl;
import flow.utils.Utils;

import javax.xml.namespace.QName;

/**
 * REST operation ServiceMetrics of the work assignment service: POSTs the metrics
 * request (variable ServiceMetrics) to SelectedDataCenter:WAClusterIP + Properties:WAMetricsURL
 * and stores the whole JSON reply as a string in ServiceMetricsResponse.
 */
public class ServiceMetrics extends CallService {

	/** Base64 of the body template JSON_{ServiceMetrics}_ */
	private static final String BODY = "SlNPTl97U2VydmljZU1ldHJpY3N9Xw==";

	public ServiceMetrics(SCESession mySession) {
		super(mySession);
		setServiceName("ServiceMetrics");
		setOperation(new QName("ServiceMetrics"));
		setHttpMethod("POST");
		setUseQuery("false");
		setUseBody("true");
		setUseJavaObject("true");
		setOutputFormat("String");
		setMessageBody(BODY);
		setEndPoint(ServiceUrl.build(mySession,
				Utils.getVariableField("SelectedDataCenter", "WAClusterIP", mySession),
				Utils.getVariableField("Properties", "WAMetricsURL", mySession)));
		addOutParameter(new WsParam(new QName("(ALL)"), "ServiceMetricsResponse", 0));
	}

}
