/*
 * Checks a query resource request that names a service map. The map must hold exactly one service,
 * and the service under key 1 must have a resource count no greater than 50 and no priority or
 * rank. A null request or a null map passes without checks. isValid handles the map's shape and
 * delegates the per-service rules to isValidService, which logs and adds a keyed
 * ValidQueryResource violation for each rule broken, so one service can report several.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.QueryResourceRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.Map;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates the service of a query resource request.
 */
public class ValidQueryResourceValidator implements ConstraintValidator<ValidQueryResource, QueryResourceRequest> {
    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidQueryResourceValidator.class);
    /**
     * Key under which isValid looks up the single service; a one-entry map under any other key
     * passes without service checks.
     */
    public static final int SERVICE_MAP_START_INDEX = 1;

    @Override
    public void initialize(ValidQueryResource constraintAnnotation) {
    }

    @Override
    public boolean isValid(QueryResourceRequest queryResourceRequest, ConstraintValidatorContext context) {
        String methodName = "isValid";
        if (null == queryResourceRequest) {
            return true;
        }
        // Disabled before the map is read, so the keyed messages built below replace the default
        // one.
        context.disableDefaultConstraintViolation();
        Boolean valid = true;
        Map<Integer, Service> serviceMap = queryResourceRequest.getServiceMap();
        if (serviceMap == null) {
            return valid;
        }
        // An empty map fails here, as does a map with two or more services.
        if (serviceMap.size() != 1) {
            valid = false;
            LOG.error(methodName, "",
                    "Number of services in a Query resource request should be 1 : {}",
                    queryResourceRequest);
            context.buildConstraintViolationWithTemplate("{"
                    + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                    + "ValidQueryResource.maxServices}").addConstraintViolation();
        } else {
            if (serviceMap.containsKey(SERVICE_MAP_START_INDEX)) {
                Service service = serviceMap.get(SERVICE_MAP_START_INDEX);
                // A null value under key 1 is skipped, and the request passes.
                if (service != null) {
                    Integer priority = service.getPriority();
                    Integer resourceCount = service.getResourceCount();
                    Integer rank = service.getRank();
                    if (!isValidService(priority, resourceCount, rank, queryResourceRequest, context)) {
                        valid = false;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Checks if is valid service.
     *
     * @param priority the priority
     * @param resourceCount the resource count
     * @param rank the rank
     * @param queryResourceRequest the query resource request
     * @param context the context
     * @return true, if is valid service
     */
    private boolean isValidService(Integer priority, Integer resourceCount, Integer rank,
            QueryResourceRequest queryResourceRequest, ConstraintValidatorContext context) {
        String methodName = "isValidService";
        boolean valid = true;
        // A null count fails. A non-null count is bounded only above, so zero or a negative count
        // passes, exactly 50 passes, and 51 fails.
        if (null == resourceCount) {
            valid = false;
            LOG.error(methodName, "",
                    "The resourceCount for a Query resource request cannot be null. {}", queryResourceRequest);
            context.buildConstraintViolationWithTemplate("{"
                    + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                    + "ValidQueryResource.resourceCount}").addConstraintViolation();
        } else if (resourceCount > 50) {
            valid = false;
            LOG.error(methodName, "",
                    "The resourceCount for the Query resource request exceeds the max 50. {}",
                    queryResourceRequest);
            context.buildConstraintViolationWithTemplate("{"
                    + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                    + "ValidQueryResource.maxResourceCount}").addConstraintViolation();
        }
        // Checked regardless of the count result, so a service with a null count, a priority and a
        // rank reports three violations.
        if (null != priority) {
            valid = false;
            LOG.error(methodName, "",
                    "A priority for a Query resource request must not be specified. {}", queryResourceRequest);
            context.buildConstraintViolationWithTemplate("{"
                    + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                    + "ValidQueryResource.priority}").addConstraintViolation();

        }
        if (null != rank) {
            valid = false;
            LOG.error(methodName, "",
                    "A rank for a Query resource request must not be specified. {}", queryResourceRequest);
            context.buildConstraintViolationWithTemplate("{"
                    + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                    + "ValidQueryResource.rank}").addConstraintViolation();
        }
        // False when any rule failed; the violations are already on the context.
        return valid;
    }
}
