/*
 * Converts REST-facing model objects into space entry objects and back. Each request builder
 * (async match, match update, reject, sync match, work action) first sets identity fields such as
 * workId, correlationId and template flag on a fresh entry. It then lets one of the preconfigured
 * ModelMapper instances copy the remaining properties, validates that mapper, and in most cases
 * clears considerAfter and properties on every mapped ServiceEntry. The query request and the
 * response builders instead copy service and resource maps key by key, dropping some entries. The
 * five mappers are static, built once when the class loads by the private factory methods, and
 * shared by every call.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.mapping;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestSync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchResponse;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchUpdateRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.QueryResourceRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.QueryResourceResponse;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Resource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.ResourceResponse;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.ServiceResponse;
import com.jaltatia.ingensg.wa.common.im.ActionType;
import com.jaltatia.ingensg.wa.common.im.TemplateFlag;
import com.jaltatia.ingensg.wa.common.im.space.entries.MatchReject;
import com.jaltatia.ingensg.wa.common.im.space.entries.MatchRequestAsync;
import com.jaltatia.ingensg.wa.common.im.space.entries.MatchUpdate;
import com.jaltatia.ingensg.wa.common.im.space.entries.QueryRequest;
import com.jaltatia.ingensg.wa.common.im.space.entries.QueryResourceResponseEntry;
import com.jaltatia.ingensg.wa.common.im.space.entries.QueryResponse;
import com.jaltatia.ingensg.wa.common.im.space.entries.ResourceEntry;
import com.jaltatia.ingensg.wa.common.im.space.entries.ServiceEntry;
import com.jaltatia.ingensg.wa.common.im.space.entries.WorkActionEntry;
import com.jaltatia.ingensg.wa.common.im.space.util.CommandUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.modelmapper.Conditions;
import org.modelmapper.ModelMapper;
import org.modelmapper.PropertyMap;
import org.modelmapper.config.Configuration.AccessLevel;

public final class ModelMappingUtil {

    /**
     * Used only by createMatchRequestAsync. The REST-to-space MatchRequestAsync type map never
     * copies spaceId and skips workId, correlationId and templateFlag when the source value is
     * null.
     */
    private static final ModelMapper ASYNC_MAPPER = createAsyncModelMapper();

    /**
     * Shared by createMatchRequestSync and createWorkActionEntry. Its explicit null-skip rules are
     * declared for the space MatchRequestSync type map only.
     */
    private static final ModelMapper SYNC_MAPPER = createSyncModelMapper();

    /**
     * Used only by createMatchUpdateAsync. Besides spaceId, it always skips strategy,
     * workRequestId, resourceMap and taskType.
     */
    private static final ModelMapper UPDATE_MAPPER = createAsyncUpdateModelMapper();

    /**
     * Used only by createMatchReject. It is assembled from the three private PropertyMap factory
     * methods at the end of the class.
     */
    private static final ModelMapper REJECT_MAPPER = createRejectModelMapper();

    /**
     * Used only by createQueryResourceResponse(QueryResourceResponseEntry). It leaves each
     * service's resourceList unset, because that method copies it by hand after mapping.
     */
    private static final ModelMapper QUERY_RESP_MAPPER = createQueryResourceResponseMapper();

    /**
     * Holds only static helpers, so the private constructor blocks instantiation.
     */
    private ModelMappingUtil() {
    }

    /**
     * Copies workId and ordering, then rebuilds the service map under the same keys. A service
     * whose attributes are null is dropped. For example, a source map {1: attributes set, 2:
     * attributes null} yields a response map holding only key 1. When the source service map is
     * null, the response's service map is never set.
     */
    public static QueryResourceResponse createQueryResourceResponse(QueryResponse queryResponse) {
        final QueryResourceResponse queryRR = new QueryResourceResponse();
        queryRR.setWorkId(queryResponse.getWorkId());
        queryRR.setOrdering(queryResponse.getOrdering());
        if (queryResponse.getServiceMap() != null && queryResponse.getServiceMap().entrySet() != null) {
            Map<Integer, ServiceResponse> serviceResponseMap = new HashMap<Integer, ServiceResponse>();
            //prepare querysr response and populate the services as per the services in querysrresponse
            for (final Map.Entry<Integer, ServiceEntry> serviceResponse : queryResponse.getServiceMap().entrySet()) {
                final Integer key = serviceResponse.getKey();

                ServiceResponse service = new ServiceResponse();
                // The map null check repeats the loop guard. The attribute check is the only
                // condition that can actually exclude an entry here.
                if (queryResponse.getServiceMap() != null && queryResponse.getServiceMap().get(key) != null
                    && queryResponse.getServiceMap().get(key).getAttributes() != null) {
                    // Metrics and resourceList are copied as given, even when null, as long as
                    // attributes are present.
                    service.setAttributes(queryResponse.getServiceMap().get(key).getAttributes());
                    service.setMetrics(queryResponse.getServiceMap().get(key).getMetrics());
                    service.setResourceList(queryResponse.getServiceMap().get(key).getResourceList());
                    serviceResponseMap.put(key, service);
                }
            }
            queryRR.setServiceResponseMap(serviceResponseMap);
        }
        return queryRR;
    }

    /**
     * The REST request type shares the simple name MatchRequestAsync with the space entry it
     * produces, hence the fully qualified parameter type.
     */
    public static MatchRequestAsync createMatchRequestAsync(String workId, String correlationId,
                                                            com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestAsync match) {

        final MatchRequestAsync spMatchRequestAsync = new MatchRequestAsync();
        // These values are set before mapping. Because the mapper skips workId, correlationId and
        // templateFlag only when the source value is null, a non-null value in the REST object
        // replaces the preset one, while a null leaves the preset in place.
        spMatchRequestAsync.setWorkId(workId);
        spMatchRequestAsync.setWorkRequestId(match.getWorkRequestId());
        spMatchRequestAsync.setCorrelationId(correlationId);
        spMatchRequestAsync.setTemplateFlag(TemplateFlag.IMPU);
        ASYNC_MAPPER.map(match, spMatchRequestAsync);
        // Runs ModelMapper validation after mapping. Validation fails with an exception if the
        // configured type maps leave a destination property unmatched, so it catches configuration
        // drift when an entry class gains a field.
        ASYNC_MAPPER.validate();
        // Reset redundant extension-style attributes on the mapped services
        final Map<Integer, ServiceEntry> serviceMap = spMatchRequestAsync.getServiceMap();
        if (serviceMap != null) {
            for (Entry<Integer, ServiceEntry> entry : serviceMap.entrySet()) {
                final ServiceEntry serviceEntry = entry.getValue();
                // Mapping has already finished, so every service leaves with considerAfter 0 and
                // an empty properties map, whatever the Service-to-ServiceEntry rules produced.
                serviceEntry.setConsiderAfter(0L);
                serviceEntry.setProperties(new HashMap<>());
            }
        }
        return spMatchRequestAsync;
    }

    /**
     * Same preset-then-map sequence as the async match, but no workRequestId is set, because
     * UPDATE_MAPPER always skips that property.
     */
    public static MatchUpdate createMatchUpdateAsync(String workId, String correlationId,
                                                     MatchUpdateRequest matchUpdate) {
        final MatchUpdate spMatchUpdate = new MatchUpdate();
        spMatchUpdate.setWorkId(workId);

        spMatchUpdate.setCorrelationId(correlationId);
        spMatchUpdate.setTemplateFlag(TemplateFlag.IMPU);
        UPDATE_MAPPER.map(matchUpdate, spMatchUpdate);
        UPDATE_MAPPER.validate();
        // Reset redundant extension-style attributes on the mapped services
        final Map<Integer, ServiceEntry> serviceMap = spMatchUpdate.getServiceMap();
        if (serviceMap != null) {
            for (Entry<Integer, ServiceEntry> entry : serviceMap.entrySet()) {
                final ServiceEntry serviceEntry = entry.getValue();
                // Unlike the async and sync builders, this loop passes over null values in the
                // service map rather than dereferencing them.
                if (serviceEntry != null) {
                    serviceEntry.setConsiderAfter(0L);
                    serviceEntry.setProperties(new HashMap<>());
                }
            }

        }
        return spMatchUpdate;
    }

    /**
     * Only workId and the IMPU template flag are preset. The reject mapper skips workId and
     * templateFlag when null, and always skips workRequestId, strategy and taskType, so those stay
     * at the entry's defaults.
     */
    public static MatchReject createMatchReject(String workId,
                                                com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchReject restMatchReject) {
        final MatchReject spaceMatchReject = new MatchReject();
        spaceMatchReject.setWorkId(workId);
        spaceMatchReject.setTemplateFlag(TemplateFlag.IMPU);
        REJECT_MAPPER.map(restMatchReject, spaceMatchReject);
        REJECT_MAPPER.validate();
        return spaceMatchReject;
    }

    /*
     * Builds a synchronous work-add action entry from the sync match request
     */
    public static WorkActionEntry createWorkActionEntry(String workId, String requestId, MatchRequestSync match) {
        final WorkActionEntry workActionEntry = new WorkActionEntry();
        // The action type and template flag are stored as enum names (strings), unlike the space
        // entries, which take the enum itself.
        workActionEntry.setActionType(ActionType.WORK_ADD.name());
        workActionEntry.setWorkId(workId);
        workActionEntry.setRequestId(requestId);
        workActionEntry.setAsync(Boolean.FALSE);
        workActionEntry.setTemplateFlag(TemplateFlag.IMPU.name());
        // SYNC_MAPPER has no explicit type map for WorkActionEntry, so top-level properties follow
        // ModelMapper's implicit matching. The nested Service and Resource rules still apply to
        // matched service and resource entries.
        SYNC_MAPPER.map(match, workActionEntry);
        SYNC_MAPPER.validate();
        // Reset redundant extension-style attributes on the mapped services
        final Map<Integer, ServiceEntry> serviceMap = workActionEntry.getServiceMap();
        if (serviceMap != null) {
            for (Entry<Integer, ServiceEntry> entry : serviceMap.entrySet()) {
                final ServiceEntry serviceEntry = entry.getValue();
                serviceEntry.setConsiderAfter(0L);
                serviceEntry.setProperties(new HashMap<>());
            }
        }
        return workActionEntry;
    }

    /**
     * The return type is fully qualified because the REST parameter type has the same simple name
     * MatchRequestSync.
     */
    public static com.jaltatia.ingensg.wa.common.im.space.entries.MatchRequestSync createMatchRequestSync(String workId,
                                                                                         String correlationId,
                                                                                         MatchRequestSync match) {

        final com.jaltatia.ingensg.wa.common.im.space.entries.MatchRequestSync matchRequestSync =
            new com.jaltatia.ingensg.wa.common.im.space.entries.MatchRequestSync();
        matchRequestSync.setTemplateFlag(TemplateFlag.IMPU);
        matchRequestSync.setWorkId(workId);
        matchRequestSync.setCorrelationId(correlationId);
        // Values preset above survive when the REST field is null, because of the when-isNull
        // skips in the sync type map.
        SYNC_MAPPER.map(match, matchRequestSync);
        SYNC_MAPPER.validate();
        // Reset redundant extension-style attributes on the mapped services
        final Map<Integer, ServiceEntry> serviceMap = matchRequestSync.getServiceMap();
        if (serviceMap != null) {
            for (Entry<Integer, ServiceEntry> entry : serviceMap.entrySet()) {
                final ServiceEntry serviceEntry = entry.getValue();
                serviceEntry.setConsiderAfter(0L);
                serviceEntry.setProperties(new HashMap<>());
            }
        }
        return matchRequestSync;
    }

    /**
     * Copies every service and resource entry under its key. Each map value is dereferenced
     * without a null check, so both maps are expected to hold non-null values. A null service or
     * resource map simply leaves the corresponding response map unset.
     */
    public static MatchResponse createMatchResponse(com.jaltatia.ingensg.wa.common.im.space.entries.MatchResponse spMatchResponse) {
        final MatchResponse matchResponse = new MatchResponse();
        matchResponse.setWorkId(spMatchResponse.getWorkId());
        if (spMatchResponse.getServiceMap() != null && spMatchResponse.getServiceMap().entrySet() != null) {
            final Map<Integer, ServiceResponse> serviceResponseMap = new HashMap<Integer, ServiceResponse>();
            final Iterator<Entry<Integer, ServiceEntry>> serviceMapEntryIterator =
                spMatchResponse.getServiceMap().entrySet().iterator();
            while (serviceMapEntryIterator.hasNext()) {
                final Entry<Integer, ServiceEntry> serviceMapEntry = serviceMapEntryIterator.next();
                Integer key = serviceMapEntry.getKey();
                ServiceEntry service = serviceMapEntry.getValue();
                ServiceResponse serviceResponse = new ServiceResponse();
                serviceResponse.setAttributes(service.getAttributes());
                serviceResponse.setResourceList(service.getResourceList());
                serviceResponse.setMetrics(service.getMetrics());
                serviceResponseMap.put(key, serviceResponse);

            }
            matchResponse.setServiceResponseMap(serviceResponseMap);

        }
        if (spMatchResponse.getResourceMap() != null && spMatchResponse.getResourceMap().entrySet() != null) {
            // Although the variable is named serviceResponseMap, it holds ResourceResponse values
            // and becomes the resource response map.
            final Map<Integer, ResourceResponse> serviceResponseMap = new HashMap<Integer, ResourceResponse>();
            final Iterator<Entry<Integer, ResourceEntry>> resourceMapEntryIterator =
                spMatchResponse.getResourceMap().entrySet().iterator();
            while (resourceMapEntryIterator.hasNext()) {
                final Entry<Integer, ResourceEntry> resourceMapEntry = resourceMapEntryIterator.next();
                Integer key = resourceMapEntry.getKey();
                ResourceEntry resource = resourceMapEntry.getValue();
                ResourceResponse resourceResponse = new ResourceResponse();
                resourceResponse.setResource(resource.getResource());
                resourceResponse.setMetrics(resource.getMetrics());

                serviceResponseMap.put(key, resourceResponse);

            }
            matchResponse.setResourceResponseMap(serviceResponseMap);

        }
        // The action type is derived from the whole space response by CommandUtil and stored as
        // the enum constant's name.
        matchResponse.setActionType(CommandUtil.findActionType(spMatchResponse).name());
        matchResponse.setStateReason(spMatchResponse.getStateReason());
        matchResponse.setWorkRequestId(spMatchResponse.getWorkRequestId());
        return matchResponse;
    }

    /**
     * Ordering is set by hand and the rest is filled by QUERY_RESP_MAPPER, whose
     * ServiceEntry-to-ServiceResponse rule skips resourceList. The loop then restores resourceList
     * for each mapped service whose source entry under the same key has a non-null list. Any other
     * service keeps a null list.
     */
    public static QueryResourceResponse createQueryResourceResponse(QueryResourceResponseEntry queryResourceResponseEntry) {
        final QueryResourceResponse queryResourceResponse = new QueryResourceResponse();
        queryResourceResponse.setOrdering(queryResourceResponseEntry.getOrdering());

        QUERY_RESP_MAPPER.map(queryResourceResponseEntry, queryResourceResponse);
        if (queryResourceResponse.getServiceResponseMap() != null
                && queryResourceResponse.getServiceResponseMap().entrySet() != null) {
            for (final Map.Entry<Integer, ServiceResponse> serviceResponse : queryResourceResponse
                    .getServiceResponseMap().entrySet()) {
                Integer key = serviceResponse.getKey();
                ServiceResponse service = serviceResponse.getValue();
                if (queryResourceResponseEntry.getServiceMap() != null
                        && queryResourceResponseEntry.getServiceMap().get(key) != null
                        && queryResourceResponseEntry.getServiceMap().get(key).getResourceList() != null) {
                    service.setResourceList(queryResourceResponseEntry.getServiceMap().get(key).getResourceList());
                }
            }
        }

        // Validation runs after the manual resourceList copy, but it checks only the mapper's type
        // maps, not the object just built.
        QUERY_RESP_MAPPER.validate();
        return queryResourceResponse;
    }

    /**
     * Builds the space query from the REST request by hand, without any mapper. As in the response
     * variant, a service with null attributes is omitted. For example, {3: attributes set, 4:
     * attributes null} produces a query with service key 3 only.
     */
    public static QueryRequest createQueryResourceRequest(QueryResourceRequest queryResourceRequest) {
        final QueryRequest queryRequest = new QueryRequest();
        queryRequest.setOrdering(queryResourceRequest.getOrdering());
        if (queryResourceRequest.getServiceMap() != null && queryResourceRequest.getServiceMap().entrySet() != null) {
            final Map<Integer, ServiceEntry> serviceEntryMap = new HashMap<Integer, ServiceEntry>();
            for (final Map.Entry<Integer, Service> serviceResponse : queryResourceRequest.getServiceMap().entrySet()) {
                final Integer key = serviceResponse.getKey();
                ServiceEntry service = new ServiceEntry();
                if (queryResourceRequest.getServiceMap() != null
                        && queryResourceRequest.getServiceMap().get(key) != null
                        && queryResourceRequest.getServiceMap().get(key).getAttributes() != null) {
                    service.setAttributes(queryResourceRequest.getServiceMap().get(key).getAttributes());
                    service.setResourceCount(queryResourceRequest.getServiceMap().get(key).getResourceCount());
                    // A null priority is not copied, so the ServiceEntry keeps whatever priority
                    // it was constructed with.
                    if (queryResourceRequest.getServiceMap().get(key).getPriority() != null) {
                        service.setPriority(queryResourceRequest.getServiceMap().get(key).getPriority());
                    }
                    serviceEntryMap.put(key, service);
                }
            }
            queryRequest.setServiceMap(serviceEntryMap);
        }
        return queryRequest;
    }

    private static ModelMapper createAsyncModelMapper() {
        ModelMapper modelMapper = new ModelMapper();
        // Field matching with package-private access lets ModelMapper read and write fields and
        // accessors down to package-private visibility, not just public getters and setters. All
        // five factories use this same configuration.
        modelMapper.getConfiguration().setFieldMatchingEnabled(true)
            .setFieldAccessLevel(AccessLevel.PACKAGE_PRIVATE).setMethodAccessLevel(AccessLevel.PACKAGE_PRIVATE);
        modelMapper.addMappings(new PropertyMap<com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestAsync, MatchRequestAsync>() {
            @Override
            protected void configure() {
                // spaceId is always skipped. The other three fields are skipped only when the
                // source value is null, so values set by the caller before map() are not
                // overwritten with null.
                skip().setSpaceId(null);
                when(Conditions.isNull()).skip().setWorkId(null);
                when(Conditions.isNull()).skip().setCorrelationId(null);
                when(Conditions.isNull()).skip().setTemplateFlag(null);
            }
        });
        modelMapper.addMappings(new PropertyMap<Resource, ResourceEntry>() {

            @Override
            protected void configure() {
                // Resource metrics are never copied into ResourceEntry by this mapper.
                skip().setMetrics(null);
            }
        });
        modelMapper.addMappings(new PropertyMap<Service, ServiceEntry>() {

            @Override
            protected void configure() {
                // The async service rule does not skip rank, so rank is left to implicit matching
                // here, unlike in the update and sync mappers. considerAfter and properties are
                // skipped and then reset explicitly by the builders after mapping.
                skip().setResourceList(null);
                skip().setMetrics(null);
                skip().setConsiderAfter(0L);
                skip().setProperties(new HashMap<>());
            }
        });
        return modelMapper;
    }

    private static ModelMapper createAsyncUpdateModelMapper() {
        ModelMapper modelMapper = new ModelMapper();
        modelMapper.getConfiguration().setFieldMatchingEnabled(true)
            .setFieldAccessLevel(AccessLevel.PACKAGE_PRIVATE).setMethodAccessLevel(AccessLevel.PACKAGE_PRIVATE);
        // An update carries no strategy, workRequestId, resource map or task type from the REST
        // request, so these are always skipped.
        modelMapper.addMappings(new PropertyMap<MatchUpdateRequest, MatchUpdate>() {

            @Override
            protected void configure() {
                skip().setSpaceId(null);
                skip().setStrategy(null);
                skip().setWorkRequestId(null);
                skip().setResourceMap(null);
                skip().setTaskType(null);
                when(Conditions.isNull()).skip().setWorkId(null);
                when(Conditions.isNull()).skip().setCorrelationId(null);
                when(Conditions.isNull()).skip().setTemplateFlag(null);
            }
        });
        modelMapper.addMappings(new PropertyMap<Service, ServiceEntry>() {

            @Override
            protected void configure() {
                skip().setResourceList(null);
                skip().setMetrics(null);
                skip().setConsiderAfter(0L);
                skip().setProperties(new HashMap<>());
                skip().setRank(null);
            }
        });
        return modelMapper;
    }

    private static ModelMapper createSyncModelMapper() {
        ModelMapper modelMapper = new ModelMapper();
        modelMapper.getConfiguration().setFieldMatchingEnabled(true)
            .setFieldAccessLevel(AccessLevel.PACKAGE_PRIVATE).setMethodAccessLevel(AccessLevel.PACKAGE_PRIVATE);
        // The explicit type map targets the space MatchRequestSync. The same mapper also serves
        // WorkActionEntry through implicit mapping.
        modelMapper.addMappings(new PropertyMap<MatchRequestSync, com.jaltatia.ingensg.wa.common.im.space.entries.MatchRequestSync>() {

            @Override
            protected void configure() {
                skip().setSpaceId(null);
                when(Conditions.isNull()).skip().setWorkId(null);
                when(Conditions.isNull()).skip().setCorrelationId(null);
                when(Conditions.isNull()).skip().setTemplateFlag(null);
            }
        });
        modelMapper.addMappings(new PropertyMap<Resource, ResourceEntry>() {

            @Override
            protected void configure() {
                skip().setMetrics(null);
            }
        });
        modelMapper.addMappings(new PropertyMap<Service, ServiceEntry>() {

            @Override
            protected void configure() {
                skip().setResourceList(null);
                skip().setMetrics(null);
                skip().setConsiderAfter(0L);
                // Rank is skipped for sync requests, as it is for updates.
                skip().setRank(null);
                skip().setProperties(new HashMap<>());
            }
        });
        return modelMapper;
    }

    private static ModelMapper createRejectModelMapper() {
        ModelMapper modelMapper = new ModelMapper();
        modelMapper.getConfiguration().setFieldMatchingEnabled(true)
            .setFieldAccessLevel(AccessLevel.PACKAGE_PRIVATE).setMethodAccessLevel(AccessLevel.PACKAGE_PRIVATE);
        // The reject mapper's rules come from reusable PropertyMap factories rather than inline
        // anonymous classes. Each one is registered on this mapper.
        modelMapper.addMappings(createMatchRejectPropertyMapper());
        modelMapper.addMappings(createResourcePropertyMapper());
        modelMapper.addMappings(createServicePropertyMapper());

        return modelMapper;
    }

    private static ModelMapper createQueryResourceResponseMapper() {
        ModelMapper modelMapper = new ModelMapper();
        modelMapper.getConfiguration().setFieldMatchingEnabled(true)
            .setFieldAccessLevel(AccessLevel.PACKAGE_PRIVATE).setMethodAccessLevel(AccessLevel.PACKAGE_PRIVATE);
        // resourceList is excluded here because createQueryResourceResponse copies it from the
        // entry map after mapping, and only when it is non-null.
        modelMapper.addMappings(new PropertyMap<ServiceEntry, ServiceResponse>() {

            @Override
            protected void configure() {
                skip().setResourceList(null);
            }
        });
        return modelMapper;
    }

    /**
     * creates property map for MatchReject
     *
     */
    private static PropertyMap<com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchReject, MatchReject> createMatchRejectPropertyMapper() {
        // workRequestId, strategy and taskType are always skipped. workId and templateFlag are
        // skipped only when the REST value is null, so the values preset by createMatchReject
        // remain.
        return new PropertyMap<com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchReject, MatchReject>() {

            @Override
            protected void configure() {
                skip().setSpaceId(null);
                when(Conditions.isNull()).skip().setWorkId(null);
                when(Conditions.isNull()).skip().setTemplateFlag(null);
                skip().setWorkRequestId(null);
                skip().setStrategy(null);
                skip().setTaskType(null);
            }
        };
    }

    /**
     * creates property map for resource entry
     *
     */
    private static PropertyMap<Resource, ResourceEntry> createResourcePropertyMapper() {
        // Same rule as the inline Resource maps in the async and sync mappers: metrics are not
        // mapped.
        return new PropertyMap<Resource, ResourceEntry>() {
            @Override
            protected void configure() {
                skip().setMetrics(null);
            }
        };
    }

    /**
     * creates property map for service entry
     *
     */

    private static PropertyMap<Service, ServiceEntry> createServicePropertyMapper() {
        // Unlike the other Service-to-ServiceEntry rules, considerAfter and properties are
        // declared with map() instead of skip(), while rank, resourceList and metrics are skipped.
        // Any service mapped by the reject mapper is therefore expected to end with considerAfter
        // 0 and a properties map declared in this rule, since createMatchReject does no reset loop
        // of its own.
        return new PropertyMap<Service, ServiceEntry>() {

            @Override
            protected void configure() {
                map().setConsiderAfter(0L);
                map().setProperties(new HashMap<>());
                skip().setRank(null);
                skip().setResourceList(null);
                skip().setMetrics(null);
            }
        };
    }

}
