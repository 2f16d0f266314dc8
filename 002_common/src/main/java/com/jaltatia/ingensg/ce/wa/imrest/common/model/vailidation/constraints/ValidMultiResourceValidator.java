/*
 * Checks a synchronous match request whose task type is MULTI_RESOURCE, after defaulting a missing
 * match type to FULL on the request. With a service map present, isValid requires a non-empty work
 * request id and exactly one service. Only then does it hand the map to isValidServices, which
 * rejects a missing resource count, any priority or rank, and a running total over 50. A non-null
 * match type must also be recognized. Each failing rule logs and adds its own keyed
 * ValidMultiResource violation, while other task types and a null request pass.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestSync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ingensg.ce.wa.imrest.common.utils.MatchType;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.Map;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates the services and match type of a MULTI_RESOURCE match request.
 */
public class ValidMultiResourceValidator implements ConstraintValidator<ValidMultiResource, MatchRequestSync> {
    private static final String MULTI_RESOURCE = "MULTI_RESOURCE";
    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidMultiResourceValidator.class);
    /**
     * Limit that isValidServices applies to the running sum of resource counts; a total of exactly
     * 50 passes.
     */
    public static final int TOTAL_PERMITTED_RESOURCE_COUNT = 50;
    public static final int MAX_RESOURCE_COUNT_PER_SERVICE = 10;

    @Override
    public void initialize(ValidMultiResource constraintAnnotation) {
    }

    @Override
    public boolean isValid(MatchRequestSync matchRequestSync, ConstraintValidatorContext context) {
        String methodName = "isValid";
        if (null == matchRequestSync) {
            return true;
        }
        // Disabled once, so only the keyed messages below are reported; a passing request reports
        // none.
        context.disableDefaultConstraintViolation();
        Boolean valid = true;
        String taskType = matchRequestSync.getTaskType();
        // Read before setMatchType, so this local stays null after the request is defaulted to
        // FULL, and the final match-type check skips such a request.
        String matchType = matchRequestSync.getMatchType();
        Map<Integer, Service> serviceMap = matchRequestSync.getServiceMap();

        setMatchType(matchRequestSync, taskType, matchType);

        if (MULTI_RESOURCE.equals(taskType) && null != serviceMap) {
            String workRequestId = matchRequestSync.getWorkRequestId();
            if (isWorkRequestIdEmpty(workRequestId)) {
                valid = false;
                LOG.error(methodName, "", "For a SINGLE_RESOURCE workRequestId must not be null or empty {}",
                        matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidMultiResource.workRequestId}").addConstraintViolation();
            }

            // An empty map and a map with two or more services both fail here. isValidServices is
            // then not run, so their counts, priorities and ranks go unchecked.
            if (serviceMap.size() != 1) {
                valid = false;
                LOG.error(methodName, "",
                        "The MULTI_RESOURCE request serviceMap must contain only 1 service. {}", matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidMultiResource.serviceMapSize}").addConstraintViolation();
            } else {
                // The helper adds its own violations; here its result is only folded into valid.
                if (!isValidServices(serviceMap, matchRequestSync, context)) {
                    valid = false;
                }
            }
        }
        // Check for invalid matchType in a null safe way
        if (isNotValidMatchTypeForMultiResource(taskType, matchType)) {
            // Runs regardless of the service map, including when it is null.
            valid = false;
            LOG.error(methodName, "",
                    " The provided match type must be one of PARTIAL or FULL", matchRequestSync);
            context.buildConstraintViolationWithTemplate("{"
                    + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                    + "ValidMultiResource.matchType}").addConstraintViolation();
        }
        return valid;
    }

    /**
     * Checks if is work request id empty.
     *
     * @param workRequestId the work request id
     * @return true, if is work request id empty
     */
    private boolean isWorkRequestIdEmpty(String workRequestId) {
        // Treats null and the empty string alike; a string of spaces is not empty and passes.
        return workRequestId == null || workRequestId.isEmpty();
    }

    /**
     * Checks if is valid services.
     *
     * @param serviceMap the service map
     * @param matchRequestSync the match request sync
     * @param context the context
     * @return true, if is valid services
     */
    private boolean isValidServices(Map<Integer, Service> serviceMap, MatchRequestSync matchRequestSync,
            ConstraintValidatorContext context) {
        String methodName = "isValidServices";
        boolean valid = true;
        Integer totalResourceCount = 0;
        // Called only with a one-entry map, so the loop runs once and the total equals that
        // service's count.
        for (Service service : serviceMap.values()) {
            Integer resourceCount = service.getResourceCount();
            Integer priority = service.getPriority();
            Integer rank = service.getRank();
            // A null count fails and adds nothing to the total. No per-service upper bound is
            // applied here, only the total limit.
            if (null == resourceCount) {
                valid = false;
                LOG.error(methodName, "",
                        "For a MULTI_RESOURCE request priority must not be specified. {}",
                        matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidMultiResource.resourceCount}").addConstraintViolation();

            } else {
                totalResourceCount += resourceCount;
            }
            if (null != priority) {
                valid = false;
                LOG.error(methodName, "",
                        "For a MULTI_RESOURCE request priority must not be specified. {}",
                        matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidMultiResource.priority}").addConstraintViolation();

            }
            if (null != rank) {
                valid = false;
                LOG.error(methodName, "",
                        "For a MULTI_RESOURCE request rank must not be specified. {}", matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidMultiResource.rank}").addConstraintViolation();

            }
            // Tested inside the loop after each service is added; with the single service, a count
            // of 51 fails and 50 passes.
            if (totalResourceCount > TOTAL_PERMITTED_RESOURCE_COUNT) {
                valid = false;
                LOG.error(methodName, "",
                        "The MULTI_RESOURCE request resourceCount exceeds the max 50. {}",
                        matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidMultiResource.maxResourceCount}").addConstraintViolation();
            }
        }
        return valid;
    }

    /**
     * Checks if is not valid match type for multi resource.
     *
     * @param taskType the task type
     * @param matchType the match type
     * @return true, if is not valid match type for multi resource
     */
    // invalid matchType in a null safe way
    private boolean isNotValidMatchTypeForMultiResource(String taskType, String matchType) {
        // True only for a MULTI_RESOURCE request with a non-null match type that
        // MatchType.findMatchTypeString cannot resolve. A null match type, or any other task type,
        // gives false.
        return MULTI_RESOURCE.equals(taskType) && null != matchType
                && MatchType.findMatchTypeString(matchType) == null;
    }

    /**
     * Sets the match type.
     *
     * @param matchRequestSync the match request sync
     * @param taskType the task type
     * @param matchType the match type
     */
    private void setMatchType(MatchRequestSync matchRequestSync, String taskType, String matchType) {

        // Only a MULTI_RESOURCE request with no match type is changed; an existing value is left
        // for the later check.
        if (MULTI_RESOURCE.equals(taskType)) {

            if (matchType == null) {
                matchRequestSync.setMatchType("FULL");
            }
        }
    }

}
