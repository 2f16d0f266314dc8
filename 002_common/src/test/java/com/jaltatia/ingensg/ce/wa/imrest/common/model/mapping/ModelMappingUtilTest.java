/*
 * Covers ModelMappingUtil in both directions: REST request objects (async and sync match requests,
 * match rejects) become space entries, and space entries (match responses, query resource
 * responses) become REST responses. Each check traces which values are copied, which strings
 * become enums, and which fields the mapping sets or leaves out.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestAsync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestSync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchResponse;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.QueryResourceResponse;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Resource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ingensg.wa.common.im.RejectReason;
import com.jaltatia.ingensg.wa.common.im.TaskType;
import com.jaltatia.ingensg.wa.common.im.TemplateFlag;
import com.jaltatia.ingensg.wa.common.im.space.entries.MatchReject;
import com.jaltatia.ingensg.wa.common.im.space.entries.QueryResourceResponseEntry;
import com.jaltatia.ingensg.wa.common.im.space.entries.ServiceEntry;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Maps REST requests to space entries and space entries back to REST responses.
 */
public class ModelMappingUtilTest {

	/**
	 * A fresh immutable map holding service 1 with priority, rank and minProficiency all set, so
	 * the assertions can show which of them each mapping keeps.
	 */
	private static Map<Integer, Service> oneService() {
		return Collections.singletonMap(1, new Service.Builder().addAttributeCategory("Language").withValues("English")
				.priority(4).rank(2).minProficiency(9).build());
	}

	@Test
	public void mapsRequestsToSpaceEntries() {
		MatchRequestAsync async = new MatchRequestAsync();
		async.setStrategy("RSSMostIdle");
		async.setTaskType("SINGLE_RESOURCE");
		async.setWorkRequestId("wr-1");
		async.setCallbackUrl("http://127.0.0.1/cb");
		async.setServiceMap(oneService());
		// The work id and correlation id come from the arguments, not from the request. The
		// entry's template flag is IMPU although the request has no such field.
		com.jaltatia.ingensg.wa.common.im.space.entries.MatchRequestAsync entry = ModelMappingUtil
				.createMatchRequestAsync("work-1", "corr-1", async);
		assertEquals("work-1 wr-1 corr-1 IMPU SINGLE_RESOURCE http://127.0.0.1/cb", entry.getWorkId() + " " + entry.getWorkRequestId()
				+ " " + entry.getCorrelationId() + " " + entry.getTemplateFlag() + " " + entry.getTaskType() + " " + entry.getCallbackUrl());
		ServiceEntry service = entry.getServiceMap().get(1);
		// Expected values in order are attributes, priority 4, rank 2 and minProficiency 9, then
		// considerAfter 0 and empty properties, which the request never set.
		assertEquals("{Language=[English]} 4 2 9 0 {}", service.getAttributes() + " " + service.getPriority() + " " + service.getRank()
				+ " " + service.getMinProficiency() + " " + service.getConsiderAfter() + " " + service.getProperties());

		MatchRequestSync sync = new MatchRequestSync();
		sync.setTaskType("MULTI_RESOURCE");
		sync.setMatchType("PARTIAL");
		sync.setServiceMap(oneService());
		com.jaltatia.ingensg.wa.common.im.space.entries.MatchRequestSync syncEntry = ModelMappingUtil
				.createMatchRequestSync("work-2", null, sync);
		assertEquals(TaskType.MULTI_RESOURCE, syncEntry.getTaskType());
		assertEquals("PARTIAL", syncEntry.getMatchType());
		// The same service that keeps rank 2 in the async mapping has a null rank in the sync one.
		assertNull("the sync mapping leaves rank out", syncEntry.getServiceMap().get(1).getRank());

		Resource resource = new Resource();
		resource.setResource(Collections.singletonMap("NativeResourceId", "agent1"));
		com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchReject reject = new com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchReject();
		reject.setReason("NO_ANSWER");
		reject.setResourceMap(Collections.singletonMap(1, resource));
		// The reason string NO_ANSWER becomes the RejectReason constant, and the resource map is
		// carried over with its inner resource data.
		MatchReject rejectEntry = ModelMappingUtil.createMatchReject("work-3", reject);
		assertEquals(RejectReason.NO_ANSWER, rejectEntry.getReason());
		assertEquals(TemplateFlag.IMPU, rejectEntry.getTemplateFlag());
		assertEquals("agent1", rejectEntry.getResourceMap().get(1).getResource().get("NativeResourceId"));
	}

	@Test
	public void mapsSpaceEntriesToResponses() {
		List<Map<String, String>> agents = Collections.singletonList(Collections.singletonMap("NativeResourceId", "agent1"));
		ServiceEntry service = new ServiceEntry();
		service.setAttributes(oneService().get(1).getAttributes());
		service.setMetrics(Collections.singletonMap("EWT", "12"));
		service.setResourceList(agents);

		com.jaltatia.ingensg.wa.common.im.space.entries.MatchResponse spaceResponse = new com.jaltatia.ingensg.wa.common.im.space.entries.MatchResponse();
		spaceResponse.setWorkId("work-1");
		spaceResponse.setWorkRequestId("wr-1");
		spaceResponse.setServiceMap(Collections.singletonMap(1, service));
		// A space response with a service map maps to action type WORK_OFFER. The EWT metric 12
		// and the resource list pass through to service 1 of the service response map.
		MatchResponse response = ModelMappingUtil.createMatchResponse(spaceResponse);
		assertEquals("WORK_OFFER work-1 wr-1 12", response.getActionType() + " " + response.getWorkId() + " "
				+ response.getWorkRequestId() + " " + response.getServiceResponseMap().get(1).getMetrics().get("EWT"));
		assertEquals(agents, response.getServiceResponseMap().get(1).getResourceList());

		// The same object is reused: with no service map and state reason NO_MATCH, the action
		// type turns into WORK_UNFULFILLED.
		spaceResponse.setServiceMap(null);
		spaceResponse.setStateReason("NO_MATCH");
		assertEquals("WORK_UNFULFILLED", ModelMappingUtil.createMatchResponse(spaceResponse).getActionType());

		QueryResourceResponseEntry queryEntry = new QueryResourceResponseEntry();
		queryEntry.setWorkId("work-4");
		queryEntry.setOrdering("AVAILABILITY");
		queryEntry.setServiceMap(Collections.singletonMap(1, service));
		// Work id and ordering are copied as they are, and each service keeps its resource list
		// and attributes.
		QueryResourceResponse queryResponse = ModelMappingUtil.createQueryResourceResponse(queryEntry);
		assertEquals("work-4 AVAILABILITY", queryResponse.getWorkId() + " " + queryResponse.getOrdering());
		assertEquals(agents, queryResponse.getServiceResponseMap().get(1).getResourceList());
		assertTrue(queryResponse.getServiceResponseMap().get(1).getAttributes().containsKey("Language"));
	}
}
