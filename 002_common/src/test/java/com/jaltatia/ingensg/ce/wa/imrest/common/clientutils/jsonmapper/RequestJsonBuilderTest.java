/*
 * Feeds JSON text through RequestJsonBuilder and compares the exact output string, so the test
 * also pins property order, which stays as in the input. It covers a sync request, a request
 * without a service map, a group service map and truncated input.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.clientutils.jsonmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jaltatia.ingensg.ce.wa.imrest.common.clientutils.jsonmapper.RequestJsonBuilder.REQUEST_TYPE;
import com.jaltatia.ingensg.ce.wa.imrest.common.clientutils.jsonmapper.RequestJsonBuilder.SERVICE_TYPE;

import java.io.IOException;

import org.junit.Test;

/**
 * Builds sanitised request JSON: unknown properties dropped, properties invalid for the task type stripped.
 */
public class RequestJsonBuilderTest {

	private final RequestJsonBuilder builder = RequestJsonBuilder.getBuilder();

	@Test
	public void stripsUnknownAndInvalidAttributes() throws IOException {
		// For a SYNC SINGLE_RESOURCE request, colour and matchType disappear at the top level and
		// resourceCount disappears from service 1, while attributes and priority stay.
		assertEquals("{\"strategy\":\"RSSMostIdle\",\"taskType\":\"SINGLE_RESOURCE\",\"workRequestId\":\"wr-1\","
				+ "\"serviceMap\":{\"1\":{\"attributes\":{\"Language\":[\"English\"]},\"priority\":1}}}",
				builder.createRequestJsonString(REQUEST_TYPE.SYNC, "{\"strategy\":\"RSSMostIdle\",\"taskType\":\"SINGLE_RESOURCE\","
						+ "\"workRequestId\":\"wr-1\",\"matchType\":\"FULL\",\"colour\":\"red\","
						+ "\"serviceMap\":{\"1\":{\"attributes\":{\"Language\":[\"English\"]},\"priority\":1,\"resourceCount\":4}}}"));

		// a request naming only resources has no service map to strip
		String byResource = "{\"taskType\":\"MULTI_RESOURCE\",\"resourceMap\":{\"1\":{\"resource\":{\"NativeResourceId\":\"agent1\"}}}}";
		assertEquals(byResource, builder.createRequestJsonString(REQUEST_TYPE.SYNC, byResource));

		// For GROUP_RESOURCE the reverse holds per service: priority and rank go, resourceCount
		// stays.
		assertEquals("{\"1\":{\"attributes\":{\"Channel\":[\"Voice\"]},\"resourceCount\":2}}",
				builder.createServiceJsonString(SERVICE_TYPE.GROUP_RESOURCE,
						"{\"1\":{\"attributes\":{\"Channel\":[\"Voice\"]},\"priority\":1,\"rank\":3,\"resourceCount\":2}}"));

		try {
			// The fail call is reached only if parsing the cut-off object succeeds.
			builder.createResourceJsonString("{\"1\":");
			fail("truncated JSON must be refused");
		} catch (IOException expected) {
			// the parser's error is handed on
		}
	}
}
