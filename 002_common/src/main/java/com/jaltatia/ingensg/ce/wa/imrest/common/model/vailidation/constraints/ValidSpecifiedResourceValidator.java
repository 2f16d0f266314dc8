/*
 * Enforces the rules for requests that name specific resources, accepting a MatchRequest,
 * MatchUpdateRequest or MatchReject. isValid takes the resourceMap and serviceMap from whichever
 * of the three types it receives. It first checks that at least one map has entries
 * (isMapSizeIsCorrect), and then, if resources were supplied, checks their count, keys and
 * per-resource data (isValidResourceMap). Each failing check adds one message-key violation and
 * validation stops there, so at most one violation from this validator is reported per call.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchReject;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchUpdateRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Resource;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ingensg.wa.common.im.ResourceKeys;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.Map;
import java.util.Map.Entry;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang.StringUtils;

/**
 * Business validation implementation for Request with specified resources. This
 * class validates the serviceMap and resourceMap present in a MatchRequest,
 * MatchUpdateRequest or MatchReject.
 *
 */
public class ValidSpecifiedResourceValidator
        implements ConstraintValidator<ValidSpecifiedResource, Object> {

    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidSpecifiedResourceValidator.class);
    //Maximum resources to be passed in a request with specified resources.
    private static final int MAX_SPECIFIED_RESOURCES = 3;

    @Override
    public void initialize(ValidSpecifiedResource constraintAnnotation) {
    }

    /**
     * Validates a request with specified resources.
     *
     * @param request - resource matching request
     * @param context - validation context
     * @return - returns true if the request is valid else return false
     */
    @Override
    public boolean isValid(Object request, ConstraintValidatorContext context) {
        // Replaces the annotation's default message with the specific keys added by the helper
        // methods.
        context.disableDefaultConstraintViolation();
        int sizeOfServices = 0;
        int sizeOfResources = 0;
        Map<Integer, Resource> resourceMap = null;
        Map<Integer, Service> serviceMap = null;

        // Any other type, including null, leaves both maps null, so both sizes are 0 and the
        // map-size check rejects the request.
        if (request instanceof MatchRequest) {
            MatchRequest matchRequest = (MatchRequest) request;
            resourceMap = matchRequest.getResourceMap();
            serviceMap = matchRequest.getServiceMap();
        } else if (request instanceof MatchUpdateRequest) {
            MatchUpdateRequest matchUpdateRequest = (MatchUpdateRequest) request;
            resourceMap = matchUpdateRequest.getResourceMap();
            serviceMap = matchUpdateRequest.getServiceMap();
        } else if (request instanceof MatchReject) {
            MatchReject matchReject = (MatchReject) request;
            resourceMap = matchReject.getResourceMap();
            serviceMap = matchReject.getServiceMap();
        }

        // A missing map counts as size 0, the same as an empty one.
        sizeOfResources = resourceMap != null ? resourceMap.size() : 0;
        sizeOfServices = serviceMap != null ? serviceMap.size() : 0;

        if (false == isMapSizeIsCorrect(request, sizeOfServices, sizeOfResources, context)) {
            return false;
        }

        // The resource checks run only when resources were supplied; a request carrying only
        // services passes once the size check holds.
        if (resourceMap != null && !resourceMap.isEmpty()) {
            return isValidResourceMap(resourceMap, context);
        }

        return true;
    }

    /**
     * Validates that the map size is correct: the request is invalid only
     * when both serviceMap and resourceMap are empty.
     *
     * @param request - resource matching request
     * @param sizeOfServices - size of serviceMap
     * @param sizeOfResources - size of resourceMap
     * @param context - validation context
     * @return returns true if the MapSize is correct else false
     */
    private boolean isMapSizeIsCorrect(Object request, int sizeOfServices, int sizeOfResources, ConstraintValidatorContext context) {
        final String methodName = "isMapSizeIsCorrect";

        boolean valid = true;
        // Together the two branches make the result false only when both sizes are 0. With 0
        // services and 2 resources it is true, and with 3 services and 0 resources it is true.
        // With both at 0 it is false, and when both are non-zero neither branch runs, so it stays
        // true.
        if (sizeOfServices == 0) {
            valid = sizeOfResources > 0;
        } else if (sizeOfResources == 0) {
            valid = sizeOfServices > 0;
        }

        // A single violation covers the case of both maps being empty, whatever the request type.
        if (!valid) {
            LOG.error(methodName, "", "Either serviceMap or resourceMap must contain at least 1 entry : {}", request);
            context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource.mapSize}").addConstraintViolation();
        }

        return valid;
    }

    /**
     * Validates the resourceMap for a request with specified resources.
     *
     * @param resourceMap - the keys to be validated.
     * @param context - context in which the constraint is evaluated.
     * @return returns true if the keys in the Resource Map is valid else
     * returns false
     */
    private boolean isValidResourceMap(Map<Integer, Resource> resourceMap, ConstraintValidatorContext context) {
        final String methodName = "isKeysValid";

        Integer key;
        Resource resource;
        Map<String, String> resourceDataMap;

        // A map with more than MAX_SPECIFIED_RESOURCES (3) entries is rejected, so four resources
        // fail even if each one is well formed. isValid only calls this with a non-empty map, so
        // in practice only the size limit can trigger here.
        if (resourceMap == null || resourceMap.isEmpty() || resourceMap.size() > MAX_SPECIFIED_RESOURCES) {
            LOG.error(methodName, "", "Invalid resourceMap. ResourceMap for a specified resource must contain max of " + MAX_SPECIFIED_RESOURCES + " resource entries");
            context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource.resourceMapSize}").addConstraintViolation();
            return false;
        }

        for (Entry<Integer, Resource> entrySet : resourceMap.entrySet()) {
            key = entrySet.getKey();
            resource = entrySet.getValue();

            // Each key must lie in 1..MAX_SPECIFIED_RESOURCES, so with entries keyed 1, 2 and 5
            // the entry keyed 5 fails. Keys need not be contiguous: a single entry keyed 3 passes.
            if (key < 1 || key > MAX_SPECIFIED_RESOURCES) {
                LOG.error(methodName, "", "Invalid key {} in the resourceMap. Keys in the ResourceMap for a specified resource should be in the range 1-3 ", key);
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource.resourceKey}").addConstraintViolation();
                return false;
            }
            // Each resource must carry a non-empty map of string data.
            resourceDataMap = resource.getResource();
            if (resourceDataMap == null || resourceDataMap.isEmpty()) {
                LOG.error(methodName, "", "The resourceMap entries must contain resource data");
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource.resourceMapEntry}").addConstraintViolation();
                return false;
            }

            // The names of the ResourceKeys constants must both appear as keys. This tests
            // presence only; the loop below rejects them if their values are blank.
            if (!resourceDataMap.keySet().contains(ResourceKeys.NativeResourceId.name())) {
                LOG.error(methodName, "", "Invalid resourceMap. ResourceMap must contain an entry for the " + ResourceKeys.NativeResourceId.name());
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource.nativeResourceId}").addConstraintViolation();
                return false;
            }

            if (!resourceDataMap.keySet().contains(ResourceKeys.SourceName.name())) {
                LOG.error(methodName, "", "Invalid resourceMap. ResourceMap must contain an entry for the " + ResourceKeys.SourceName.name());
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource.sourceName}").addConstraintViolation();
                return false;
            }

            // Every key and value in the data map, including the two required ones, must be
            // non-blank. StringUtils.isBlank treats null, "" and whitespace such as " " as blank,
            // so SourceName mapped to " " fails.
            for (Entry<String, String> resourceDataMapEntrySet : resourceDataMap.entrySet()) {
                String dataKey = resourceDataMapEntrySet.getKey();
                String dataValue = resourceDataMapEntrySet.getValue();

                if (StringUtils.isBlank(dataKey) || StringUtils.isBlank(dataValue)) {
                    LOG.error(methodName, "", "Invalid resourceMap. Keys and values cannot be null or empty");
                    context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource.blankKeyOrValue}").addConstraintViolation();
                    return false;
                }

            }
        }

        // Reached only when every resource entry passed every check.
        return true;
    }

}
