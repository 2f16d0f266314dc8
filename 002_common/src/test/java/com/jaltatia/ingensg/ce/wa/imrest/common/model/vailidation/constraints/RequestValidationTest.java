/*
 * Checks the Bean Validation constraints on the REST request model by validating whole requests
 * and comparing the sorted set of violation messages with the expected texts. async() builds an
 * asynchronous match request with no violations, and each case alters a few fields so that the
 * exact messages they cause can be compared. Only message texts are compared, so two violations
 * with the same text count once.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchReject;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestAsync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestSync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchUpdateRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.QueryResourceRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Resource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

/**
 * Validates the REST requests through Hibernate Validator with the model's constraints and messages.
 */
public class RequestValidationTest {

	/**
	 * One validator from the default factory, reused by every test; constraints and messages come
	 * from the model classes.
	 */
	private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

	private static Set<String> messages(Object request) {
		// A TreeSet gives a stable order and merges equal messages, so expected sets compare with
		// equals.
		Set<String> messages = new TreeSet<>();
		for (ConstraintViolation<Object> violation : VALIDATOR.validate(request)) {
			messages.add(violation.getMessage());
		}
		return messages;
	}

	private static Map<Integer, Service> services(Service... services) {
		Map<Integer, Service> map = new HashMap<>();
		for (int i = 0; i < services.length; i++) {
			// Keys start at 1: services(a, b) gives {1=a, 2=b}.
			map.put(i + 1, services[i]);
		}
		return map;
	}

	private static Service.Builder voice() {
		// A service with one attribute category, Language = English, which callers extend with
		// priority, rank or resourceCount.
		return new Service.Builder().addAttributeCategory("Language").withValues("English");
	}

	/**
	 * Each setter here is needed: the first assertion expects this request to have no violations.
	 */
	private static MatchRequestAsync async() {
		MatchRequestAsync request = new MatchRequestAsync();
		request.setStrategy("RSSMostIdle");
		request.setTaskType("SINGLE_RESOURCE");
		request.setWorkRequestId("wr-1");
		request.setCallbackUrl("http://127.0.0.1:8080/callback");
		request.setCallbackMechanism("SimpleSDK");
		request.setServiceMap(services(voice().priority(5).build()));
		return request;
	}

	private static Set<String> expect(String... messages) {
		return new TreeSet<>(java.util.Arrays.asList(messages));
	}

	@Test
	public void asyncMatchRequest() {
		assertEquals(Collections.emptySet(), messages(async()));

		MatchRequestAsync request = async();
		// ANY_RESOURCE is no TaskType, ftp is refused as a callback scheme and EventingFramework
		// needs a correlationId; the null priority adds no message.
		request.setTaskType("ANY_RESOURCE");
		request.setCallbackUrl("ftp://127.0.0.1/callback");
		request.setCallbackMechanism("EventingFramework");
		request.getServiceMap().get(1).setPriority(null);
		assertEquals(expect("The provided value must be a TaskType, one of [SINGLE_RESOURCE, MULTI_RESOURCE, GROUP_RESOURCE,"
				+ " MULTI_RESOURCE_QUERY]", "Invalid callback URL",
				"For the EventingFramework callback mechanism a correlationId must be given"), messages(request));

		request = async();
		request.setTaskType("SINGLE_RESOURCE");
		// Key 7 is outside 1..6 and rank 0 is below 1; the resource has NativeResourceId but no
		// SourceName.
		request.getServiceMap().put(7, voice().priority(1).rank(0).resourceCount(1).build());
		Map<String, String> data = new HashMap<>();
		data.put("NativeResourceId", "agent1");
		Resource resource = new Resource();
		resource.setResource(data);
		request.setResourceMap(Collections.singletonMap(1, resource));
		assertEquals(expect("Service ids in the serviceMap must be in the range 1 to 6",
				"For a SINGLE_RESOURCE request the rank must be null or a value from 1 to 2^31-1",
				"Each resource must contain a SourceName entry"), messages(request));

		request = async();
		// A null in an attribute's values is reported together with the whole list.
		request.getServiceMap().put(2, new Service.Builder().addAttributeCategory("Language").withValues("English", null)
				.priority(5).build());
		assertEquals(expect("attribute list for the attribute Language has an empty/null value. [English, null]"),
				messages(request));
	}

	@Test
	public void syncMatchRequestByTaskType() {
		MatchRequestSync request = new MatchRequestSync();
		request.setStrategy("RSSOccupancy");
		request.setWorkRequestId("wr-2");
		request.setTaskType("MULTI_RESOURCE");
		request.setServiceMap(services(voice().resourceCount(3).build()));
		// A valid MULTI_RESOURCE request with no matchType set reads back FULL.
		assertEquals(Collections.emptySet(), messages(request));
		assertEquals("FULL", request.getMatchType());

		// Two services break the one-service rule, and Channel has two values; resourceCount 60
		// adds no message.
		request.setServiceMap(services(voice().resourceCount(3).build(),
				new Service.Builder().addAttributeCategory("Channel").withValues("Voice", "Chat").resourceCount(60).build()));
		assertEquals(expect("The serviceMap of a MULTI_RESOURCE request must contain exactly 1 service",
				"The channel attribute of a service must have only one value"), messages(request));

		request.setTaskType("GROUP_RESOURCE");
		request.setMatchType("HALF");
		// 11 exceeds the GROUP_RESOURCE limit of 10, any priority is refused, and HALF is neither
		// PARTIAL nor FULL.
		request.setServiceMap(services(voice().resourceCount(11).priority(2).build()));
		assertEquals(expect("For a GROUP_RESOURCE request the resourceCount of a service must not exceed 10",
				"For a GROUP_RESOURCE request a priority must not be specified",
				"The provided match type must be one of PARTIAL or FULL"), messages(request));

		request.setTaskType("SINGLE_RESOURCE");
		request.setMatchType("FULL");
		// For SINGLE_RESOURCE even FULL counts as a specified matchType.
		request.setServiceMap(services(voice().priority(1).build()));
		assertEquals(expect("For a SINGLE_RESOURCE request a matchType must not be specified"), messages(request));
	}

	@Test
	public void updateRejectAndQueryRequests() {
		MatchUpdateRequest update = new MatchUpdateRequest();
		update.setCallbackUrl("https://127.0.0.1/cb");
		update.setCallbackMechanism("SimpleSDK");
		update.setServiceMap(services(voice().priority(3).build()));
		assertEquals(Collections.emptySet(), messages(update));
		// An update request refuses a rank on its services.
		update.getServiceMap().get(1).setRank(2);
		assertEquals(expect("For a match update request a rank must not be specified"), messages(update));

		MatchReject reject = new MatchReject();
		// BUSY is no RejectReason, and with neither map set both the null resourceMap and the
		// empty-maps rule report.
		reject.setReason("BUSY");
		assertEquals(expect("The resourceMap cannot be null",
				"Either the serviceMap or the resourceMap must contain at least 1 entry",
				"The provided value must be a RejectReason, one of [NO_REASON, RESOURCE_BUSY, RESOURCE_DECLINE, NO_ANSWER,"
						+ " ROUTE_FAILED]"), messages(reject));

		QueryResourceRequest query = new QueryResourceRequest();
		query.setOrdering("AVAILABILITY");
		query.setServiceMap(services(voice().priority(1).build()));
		// A query needs resourceCount and takes no priority; ordering AVAILABILITY raises nothing.
		assertEquals(expect("For a query resource request the resourceCount must be given",
				"For a query resource request a priority must not be specified"), messages(query));
		// An empty sync request reports several violations; only the null strategy is checked.
		assertTrue(messages(new MatchRequestSync()).contains("The strategy cannot be null"));
	}
}
