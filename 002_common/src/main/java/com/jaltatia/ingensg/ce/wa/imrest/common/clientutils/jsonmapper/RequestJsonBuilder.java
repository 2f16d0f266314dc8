package com.jaltatia.ingensg.ce.wa.imrest.common.clientutils.jsonmapper;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestAsync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestSync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchUpdateRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MetricsRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.QueryResourceRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Resource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder class which handles validation and stripping of attributes of a request not supported
 * with that of the request type.
 * 
 */
public final class RequestJsonBuilder
{
	private static final String STRIP_UNKNOWN_ATTRIBUTES = "after stripping unknown attributes : {}";
	private static final String STRIP_INVALID_ATTRIBUTES = "after stripping invalid attributes : {}";
	private static final String EXCEP_SERIAL_JSON = "Exception while serialising jason string";
	private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(RequestJsonBuilder.class);
	/**
	 * Read without the lock, so it must stay volatile. objectMapper and supportedTypes are
	 * assigned before this field, and the volatile write publishes them to any thread that sees a
	 * non-null builder.
	 */
	private static volatile RequestJsonBuilder requestBuilder;
	/**
	 * Not volatile and set only inside getBuilder. Instance methods rely on a builder having been
	 * obtained first, which guarantees this field is set.
	 */
	private static ObjectMapper objectMapper;
	private static volatile Object lock = new Object();
	private static Map<REQUEST_TYPE, Class<?>> supportedTypes;
	
	/**
	 * Supported request types.
	 * 
	 */
	public static enum REQUEST_TYPE  { ASYNC, SYNC, METRICS, UPDATE, QUERY_RESOURCE, SERVICE };
	
	/**
	 * Supported service types.
	 * 
	 */
	public static enum SERVICE_TYPE { SINGLE_RESOURCE, UPDATE, MULTI_RESOURCE, GROUP_RESOURCE, QUERY_RESOURCE};

	private RequestJsonBuilder()
	{
		
	}

	/**
	 * Returns an instance of RequestJsonBuilder.
	 */
	public static RequestJsonBuilder getBuilder()
	{
		// Double-checked locking: this unlocked check avoids taking the lock once the builder
		// exists.
		if (requestBuilder == null)
		{
			synchronized (lock)
			{
				// Second check under the lock, so two threads racing past the first check still
				// build the mapper only once.
				if (requestBuilder == null)
				{
					objectMapper = new ObjectMapper();
					// Unknown JSON fields are dropped on read instead of failing. The
					// read-then-write round trip relies on this to strip unknown attributes.
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// Null properties are left out of the output. The strip methods rely on this,
					// because setting a field to null removes it from the resulting JSON.
					objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
					supportedTypes = new HashMap<>();
					supportedTypes.put(REQUEST_TYPE.ASYNC, MatchRequestAsync.class);
					supportedTypes.put(REQUEST_TYPE.SYNC, MatchRequestSync.class);
					supportedTypes.put(REQUEST_TYPE.METRICS, MetricsRequest.class);
					supportedTypes.put(REQUEST_TYPE.UPDATE, MatchUpdateRequest.class);
					supportedTypes.put(REQUEST_TYPE.QUERY_RESOURCE, QueryResourceRequest.class);
					// SERVICE is read as a plain Map. No fields are dropped as unknown, and
					// checkForInValidAttributes matches none of its cases.
					supportedTypes.put(REQUEST_TYPE.SERVICE, Map.class);
					requestBuilder = new RequestJsonBuilder();
				}
			}
		}
		return requestBuilder;
	}

	/**
	 * Creates a supported pojo instance from given jsonStringInput after removing unknown
	 * attibutes. Further removes any attributes that are invalid with that of the pojo class.`
	 * 
	 * @param requestTye Request Type.
	 * @param jsonStringInput The input json string.
	 * @return String Final json String .
	 * @throws IOException IOException.
	 */
	public String createRequestJsonString(REQUEST_TYPE requestTye, String jsonStringInput)
					throws IOException
	{
		final String methodName = "createRequestJsonString";
		LOG.trace(methodName, "", "creating a request JSonString from : {}", jsonStringInput);
		// A null requestTye finds no entry here and ends in the IllegalArgumentException below.
		Class<?> classTypeToCreate = supportedTypes.get(requestTye);
		if (classTypeToCreate == null)
		{
			//user invoked with some other value
			throw new IllegalArgumentException("[ " + requestTye + " ] is not a supported type. Type should be one of "
							+ Arrays.asList(REQUEST_TYPE.values()));
		}
		try
		{
			//build a pojo instance with given json string
			Object requestObject = objectMapper.readValue(jsonStringInput, classTypeToCreate);
			//strip invalid attributes after removing the unknown attributes
			String jsonWithoutUnknownAttributes = objectMapper.writeValueAsString(requestObject);
			// The first serialization exists only for this trace. It shows the JSON after unknown
			// fields are dropped and before invalid ones are nulled.
			LOG.trace(methodName, "", STRIP_UNKNOWN_ATTRIBUTES, jsonWithoutUnknownAttributes);
			// Mutates requestObject in place, so it must run before the second serialization.
			checkForInValidAttributes(requestObject);
			String resultantJsonString = objectMapper.writeValueAsString(requestObject);
			LOG.trace(methodName, "", STRIP_INVALID_ATTRIBUTES, resultantJsonString);
			return resultantJsonString;
		}
		catch (IOException e)
		{
			// The exception is rethrown unchanged, so callers see the original parse or write
			// failure.
			LOG.error(methodName, "", methodName, EXCEP_SERIAL_JSON);
			throw e;
		}

	}

	/**
	 * Creates Service type json string. The Map is of Integer Service.
	 * 
	 * @param taskType The input taskType.
	 * @param jsonStringInput The input json string.
	 * @return String The final json string.
	 * @throws IOException
	 */
	public String createServiceJsonString(SERVICE_TYPE taskType, String jsonStringInput) throws IOException
	{
		final String methodName = "createServiceJsonString";
		// A null taskType throws NullPointerException here, before any parsing.
		LOG.trace(methodName, "", "creating a Service JSonString for {} from : {}", taskType.name(),
						jsonStringInput);
		try
		{
			//build a map of service pojos keyed by index.
			Map<Integer, Service> mapObject = objectMapper.readValue(jsonStringInput,
							new TypeReference<Map<Integer, Service>>()
			{
			});
			LOG.trace(methodName, "", "after stripping unknown attributes : {}", mapObject);
			for (Map.Entry<Integer, Service> service : mapObject.entrySet())
			{
				// Only MULTI_RESOURCE, GROUP_RESOURCE, QUERY_RESOURCE and UPDATE strip anything.
				// SINGLE_RESOURCE leaves services unchanged and does not apply the resourceCount
				// rule used for match requests.
				stripInvalidServiceAttributes(taskType.name(), service.getValue());
			}
			String resultantJsonString = objectMapper.writeValueAsString(mapObject);
			LOG.trace(methodName, "", STRIP_INVALID_ATTRIBUTES, resultantJsonString);
			return resultantJsonString;
		}
		catch (IOException e)
		{
			LOG.error(methodName, "", methodName, EXCEP_SERIAL_JSON);
			throw e;
		}
	}

	/**
	 * Creates resource type json string. The Map is of Integer Resource.
	 * 
	 * @param jsonStringInput The input json string.
	 * @return String The final json string.
	 * @throws IOException
	 */
	public String createResourceJsonString(String jsonStringInput) throws IOException
	{
		final String methodName = "createResourceJsonString";
		LOG.trace(methodName, "", "creating a Resource JSonString from : {}", jsonStringInput);
		try
		{
			// Resources get no invalid-attribute pass. Only unknown fields are dropped and null
			// fields omitted.
			Map<Integer, Resource> mapObject = objectMapper.readValue(jsonStringInput,
							new TypeReference<Map<Integer, Resource>>()
			{
			});
			LOG.trace(methodName, "", "after stripping unknown attributes : {}", mapObject);
			String resultantJsonString = objectMapper.writeValueAsString(mapObject);
			LOG.trace(methodName, "", STRIP_INVALID_ATTRIBUTES, resultantJsonString);
			return resultantJsonString;
		}
		catch (IOException e)
		{
			LOG.error(methodName, "", methodName, EXCEP_SERIAL_JSON);
			throw e;
		}
	}

	/**
	 * Strip the invalid attributes from the pojo class. 
	 * 
	 * @param pojo The input class.
	 * @throws IOException
	 */
	private void checkForInValidAttributes(Object pojo) throws IOException
	{
		// MatchRequest covers both the async and sync types. MetricsRequest and Map inputs fall
		// through unchanged.
		if (pojo instanceof MatchRequest)
		{
			stripInValidAttributes((MatchRequest) pojo);
		}
		else if (pojo instanceof QueryResourceRequest)
		{
			stripInValidAttributes((QueryResourceRequest) pojo);
		}
		else if (pojo instanceof MatchUpdateRequest)
		{
			stripInValidAttributes((MatchUpdateRequest) pojo);
		}
	}

	/**
	 * Strip the invalid attribute . 
	 * 
	 * @param matchRequest The input class.
	 * @throws IOException
	 */
	private void stripInValidAttributes(MatchRequest matchRequest) throws IOException
	{
		final String methodName = "stripInValidAttributes:MatchRequest";
		// A null or unrecognised taskType matches no branch, and the request is left as read.
		if ("MULTI_RESOURCE".equals(matchRequest.getTaskType())
						|| "GROUP_RESOURCE".equals(
										matchRequest.getTaskType()))
		{
			if (matchRequest.getServiceMap() != null)
			{
				for (Service service : matchRequest.getServiceMap().values())
				{
					stripInvalidServiceAttributes(matchRequest.getTaskType(), service);
				}
			}
		}
		else if ("SINGLE_RESOURCE".equals(
						matchRequest.getTaskType()))
		{
			// A missing service map is treated as empty, so nothing is stripped.
			Map<Integer, Service> serviceMap = matchRequest.getServiceMap() != null ? matchRequest.getServiceMap()
							: new HashMap<Integer, Service>();
			for (Service service : serviceMap.values())
			{
				Integer resourceCount = service.getResourceCount();
				// For SINGLE_RESOURCE only a count of exactly 1 is kept. For example, 3 becomes
				// null and is omitted from the output, while a count that is already null is left
				// alone.
				if (null != resourceCount && resourceCount != 1)
				{
					LOG.trace(
									methodName,
									"",
									" setting 'null' to ResourceCount since {} is not a valid value for 'SINGLE_RESOURCE'",
									resourceCount);
					service.setResourceCount(null);
				}
			}
			// Only the sync request carries matchType.
			if (matchRequest instanceof MatchRequestSync)
			{
				LOG.trace(
								methodName,
								"",
								" removing 'matchType'since this MatchRequestSync is a 'SINGLE_RESOURCE'");
				((MatchRequestSync) matchRequest).setMatchType(null);
			}
		}
	}
	
	
	/**
	 * Strip the invalid attribute. 
	 * 
	 * @param queryResource The input request object.
	 * @throws IOException
	 */
	private void stripInValidAttributes(QueryResourceRequest queryResource) throws IOException
	{
		// Requires a non-null service map; a null map throws NullPointerException rather than
		// IOException.
		for (Service service : queryResource.getServiceMap().values())
		{
			stripInvalidServiceAttributes(SERVICE_TYPE.QUERY_RESOURCE.name(), service);
		}
	}
	
	
	/**
	 * Strip the invalid attribute. 
	 * 
	 * @param matchUpdateRequest The input request object.
	 * @throws IOException
	 */
	private void stripInValidAttributes(MatchUpdateRequest matchUpdateRequest) throws IOException
	{
		// Requires a non-null service map, as for query requests.
		for (Service service : matchUpdateRequest.getServiceMap().values())
		{
			stripInvalidServiceAttributes(SERVICE_TYPE.UPDATE.name(), service);
		}
	}

	/**
	 * Strip the invalid attribute. 
	 * 
	 * @param taskType The input taskType.
	 * @param service The input serivce object.
	 */
	private void stripInvalidServiceAttributes(String taskType, Service service)
	{
		final String methodName = "stripInvalidServiceAttributes";
		// taskType must be non-null. Callers pass either an enum name or a value already matched
		// against these names.
		if (taskType.equals(SERVICE_TYPE.MULTI_RESOURCE.name()) 
						|| taskType.equals(SERVICE_TYPE.GROUP_RESOURCE.name()))
		{
			LOG.trace(
							methodName,
							"",
							" removing 'priority' and 'rank' since this is a 'MULTI_RESOURCE' or 'GROUP_RESOURCE'");
			// Nulled fields are dropped from the JSON by the NON_NULL inclusion set in getBuilder.
			service.setPriority(null);
			service.setRank(null);
		}
		else if (taskType.equals(SERVICE_TYPE.QUERY_RESOURCE.name()))
		{
			LOG.trace(methodName, "", " removing 'priority' and 'rank' since this is a QueryResourceRequest");
			service.setPriority(null);
			service.setRank(null);
		}
		else if(taskType.equals(SERVICE_TYPE.UPDATE.name()))
		{
			// UPDATE keeps priority and drops only rank.
			LOG.trace(methodName, "", " removing 'rank' from this MatchUpdate");
			service.setRank(null);
		}
	}
}
