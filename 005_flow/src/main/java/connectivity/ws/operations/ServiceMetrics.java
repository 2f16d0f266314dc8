package connectivity.ws.operations;

import com.jaltatia.sce.runtimecommon.SCESession;

import connectivity.ws.OceanaOperation;
import flow.utils.Utils;

/**
 * REST operation ServiceMetrics of the work assignment service: POSTs the metrics
 * request (variable ServiceMetrics) to SelectedDataCenter:WAClusterIP + Properties:WAMetricsURL
 * and stores the whole JSON reply as a string in ServiceMetricsResponse.
 */
public class ServiceMetrics extends OceanaOperation {

	/** Base64 of the body template JSON_{ServiceMetrics}_ */
	private static final String BODY = "SlNPTl97U2VydmljZU1ldHJpY3N9Xw==";

	public ServiceMetrics(SCESession mySession) {
		super(mySession, "ServiceMetrics", "POST", BODY,
				Utils.getVariableField("SelectedDataCenter", "WAClusterIP", mySession),
				Utils.getVariableField("Properties", "WAMetricsURL", mySession), "ServiceMetricsResponse");
	}

}
