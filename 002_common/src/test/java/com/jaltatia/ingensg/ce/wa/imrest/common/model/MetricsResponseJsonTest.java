/*
 * Parses one sample metrics reply into MetricsResponse and checks the request id and every
 * property of its single service.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.codehaus.jackson.map.MappingJsonFactory;
import org.junit.Test;

/**
 * A metrics reply is read the way the call flow reads it: Jackson 1, failing on unknown properties.
 */
public class MetricsResponseJsonTest {

	@Test
	public void readsEveryPropertyOfAMetricsReply() throws IOException {
		// Service ids are JSON object keys, yet they are looked up with the integer 1 below.
		// Metric values stay strings such as "30.5".
		String reply = "{\"requestId\":\"call-1\",\"serviceMetricsResponseMap\":{\"1\":{\"attributes\":{\"Language\":[\"English\"]},"
				+ "\"priority\":5,\"metrics\":{\"EWT\":\"30.5\",\"ResourceStaffedCount\":\"3\"}}}}";
		MetricsResponse response = new MappingJsonFactory().createJsonParser(reply).readValueAs(MetricsResponse.class);
		ServiceMetricsResponse service = response.getServiceMetricsResponseMap().get(1);
		// Joining the five values into one string checks them all in one assertion; the Language
		// list prints as [English].
		assertEquals("call-1 5 [English] 30.5 3", response.getRequestId() + " " + service.getPriority() + " "
				+ service.getAttributes().get("Language") + " " + service.getMetrics().get("EWT") + " "
				+ service.getMetrics().get("ResourceStaffedCount"));
	}
}
