/*
 * Checks a synchronous match request whose task type is GROUP_RESOURCE, after first defaulting a
 * missing match type to FULL on the request itself. With a service map present, it requires a
 * non-empty work request id, requires each service to have a resource count of at most 10 and no
 * priority or rank, and caps the sum of counts at 50. Every failing rule logs and adds its own
 * keyed violation, so one request can yield several. Other task types and a null request pass.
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
 * Validates the services and match type of a GROUP_RESOURCE match request.
 */
public class ValidGroupResourceValidator implements ConstraintValidator<ValidGroupResource, MatchRequestSync> {
    private static final String GROUP_RESOURCE = "GROUP_RESOURCE";
    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidGroupResourceValidator.class);

    @Override
    public void initialize(ValidGroupResource constraintAnnotation) {
    }

    @Override
    public boolean isValid(MatchRequestSync matchRequestSync, ConstraintValidatorContext context) {
        String methodName = "isValid";
        if (null == matchRequestSync) {
            return true;
        }

        // Disabled once up front, so the ValidGroupResource keys below are the only messages
        // reported.
        context.disableDefaultConstraintViolation();
        Boolean valid = true;
        String taskType = matchRequestSync.getTaskType();
        Map<Integer, Service> serviceMap = matchRequestSync.getServiceMap();
        // Read before setMatchType runs, so this local keeps a null even after the request is set
        // to FULL, and the match-type check at the end skips such a request.
        String matchType = matchRequestSync.getMatchType();

        // Mutates the validated request: a GROUP_RESOURCE request with no match type leaves
        // validation holding FULL.
        setMatchType(matchRequestSync, taskType, matchType);

        // A null service map skips the work request id and count rules entirely; only the
        // match-type check below still applies.
        if (GROUP_RESOURCE.equals(taskType) && null != serviceMap) {
            String workRequestId = matchRequestSync.getWorkRequestId();
            if (workRequestId == null || workRequestId.isEmpty()) {
                valid = false;
                LOG.error(methodName, "", "For a SINGLE_RESOURCE workRequestId must not be null or empty {}",
                        matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidGroupResource.workRequestId}").addConstraintViolation();
            }
            // Only counts that are non-null and at most 10 are summed; a rejected count adds
            // nothing.
            Integer totalResourceCount = 0;
            for (Service service : serviceMap.values()) {
                Integer resourceCount = service.getResourceCount();
                Integer priority = service.getPriority();
                Integer rank = service.getRank();
                if (null == resourceCount) {
                    valid = false;
                    LOG.error(methodName, "",
                            "For a GROUP_RESOURCE request resourceCount cannot be null. {}", matchRequestSync);
                    context.buildConstraintViolationWithTemplate("{"
                            + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                            + "ValidGroupResource.resourceCount}").addConstraintViolation();

                } else if (resourceCount > 10) {
                    // A count of exactly 10 passes; 11 fails here and is left out of the total.
                    valid = false;
                    LOG.error(methodName, "",
                            "For each service resourceCount must not exceed the max {}. {}",
                            10,
                            matchRequestSync);
                    context.buildConstraintViolationWithTemplate("{"
                            + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                            + "ValidGroupResource.maxResourceCountPerService}").addConstraintViolation();

                } else {
                    totalResourceCount += resourceCount;
                }
                // Priority and rank are checked independently of the count, so one service can add
                // up to three violations.
                if (null != priority) {
                    valid = false;
                    LOG.error(methodName, "",
                            "For a GROUP_RESOURCE request priority must not be specified. {}", matchRequestSync);
                    context.buildConstraintViolationWithTemplate("{"
                            + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                            + "ValidGroupResource.priority}").addConstraintViolation();

                }
                if (null != rank) {
                    valid = false;
                    LOG.error(methodName, "",
                            "For a GROUP_RESOURCE request rank must not be specified. {}", matchRequestSync);
                    context.buildConstraintViolationWithTemplate("{"
                            + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                            + "ValidGroupResource.rank}").addConstraintViolation();

                }
            }
            // Checked once after the loop. For example, six services with counts 10, 10, 10, 10,
            // 10 and 1 sum to 51 and fail, while five services of 10 sum to exactly 50 and pass.
            if (totalResourceCount > 50) {
                valid = false;
                LOG.error(methodName, "",
                        "The GROUP_RESOURCE request resourceCount exceeds the max 50. {}", matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidGroupResource.maxResourceCount}").addConstraintViolation();

            }
        }

        // Runs whether or not a service map is present; a value for which
        // MatchType.findMatchTypeString returns null fails.
        if (GROUP_RESOURCE.equals(taskType)) // Check for invalid matchType in a null safe way
            if (null != matchType && (MatchType.findMatchTypeString(matchType) == null)) {
                valid = false;
                LOG.error(methodName, "", " The provided match type must be one of PARTIAL or FULL", matchRequestSync);
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidGroupResource.matchType}").addConstraintViolation();
            }
        return valid;
    }

    /**
     * Writes FULL only when the task type is GROUP_RESOURCE and the match type is null; an
     * existing value, valid or not, is kept.
     */
    private void setMatchType(MatchRequestSync matchRequestSync, String taskType, String matchType) {

        if (GROUP_RESOURCE.equals(taskType)) {

            if (matchType == null) {
                matchRequestSync.setMatchType("FULL");
            }
        }

    }
}
