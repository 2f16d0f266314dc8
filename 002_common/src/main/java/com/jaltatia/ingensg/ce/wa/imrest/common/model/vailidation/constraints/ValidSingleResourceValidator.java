/*
 * Checks a MatchRequestAsync whose task type is SINGLE_RESOURCE and reports each broken rule as
 * its own constraint violation. isValid first checks the workRequestId, then passes the service
 * map to isValidService, which checks each service's rank, resourceCount and priority. Both steps
 * add message-key violations to the same context, and the result is false if either step fails. A
 * request with an empty workRequestId and a bad service therefore reports both problems. Requests
 * of any other task type, or with no service map, pass without being checked.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestAsync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.Map;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ValidSingleResourceValidator implements ConstraintValidator<ValidSingleResource, MatchRequestAsync> {

    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidSingleResourceValidator.class);

    @Override
    public void initialize(ValidSingleResource constraintAnnotation) {
    }

    /**
     * Validates a MatchRequestAsync for taskType SINGLE_RESOURCE
     *
     * @param matchRequestAsync - the object to be validated.
     * @param context - context in which the constraint is evaluated.
     * @return returns true if the MatchRequest is valid else returns false
     */
    @Override
    public boolean isValid(MatchRequestAsync matchRequestAsync, ConstraintValidatorContext context) {
        final String methodName = "isValid";

        // A null request passes; this validator does not decide whether the request must be
        // present.
        if (null == matchRequestAsync) {
            return true;
        }

        // Suppresses the annotation's default message, so only the specific message keys added
        // below are reported.
        context.disableDefaultConstraintViolation();

        Boolean valid = true;

        String taskType = matchRequestAsync.getTaskType();
        Map<Integer, Service> serviceMap = matchRequestAsync.getServiceMap();

        // The task type is compared exactly and case-sensitively; "single_resource" or a null
        // serviceMap skips every rule and returns true.
        if ("SINGLE_RESOURCE".equals(taskType) && null != serviceMap) {
            String workRequestId = matchRequestAsync.getWorkRequestId();
            if (workRequestId == null || workRequestId.isEmpty()) {
                valid = false;
                LOG.error(methodName, "", "For a SINGLE_RESOURCE workRequestId must not be null or empty {}", workRequestId);
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.workRequestId}").addConstraintViolation();
            }

            // This runs even when the workRequestId check failed, so both kinds of violation can
            // be collected in one call.
            if (!isValidService(serviceMap, matchRequestAsync, context)) {
                valid = false;
            }

        }

        return valid;
    }

    /**
     * Validates a ServiceMap in MatchRequestAsync for taskType SINGLE_RESOURCE
     *
     * @param serviceMap - the serviceMap to be validated.
     * @param matchRequestAsync - the object to be validated.
     * @param context - context in which the constraint is evaluated.
     * @return returns true if the ServiceMap in MatchRequest is valid else
     * returns false
     */
    private boolean isValidService(Map<Integer, Service> serviceMap, MatchRequestAsync matchRequestAsync, ConstraintValidatorContext context) {
        final String methodName = "isValidService";
        boolean valid = true;

        // Each service is checked against all three rules before the loop decides whether to stop.
        for (Service service : serviceMap.values()) {
            Integer resourceCount = service.getResourceCount();
            Integer priority = service.getPriority();
            Integer rank = service.getRank();
            // Rank is optional, but when present it must be at least 1: rank 0 or -5 fails, while
            // null or 1 passes.
            if(rank != null && rank < 1 ){
                valid = false;
                LOG.error(methodName, "", "For a SINGLE_RESOURCE request rank must be null or a value between 1 - 2^31-1 {}", matchRequestAsync);
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.rank}").addConstraintViolation();
            }
            
            // A null resourceCount passes; only an explicit value other than 1, such as 0 or 2,
            // fails.
            if (null != resourceCount && resourceCount != 1) {
                valid = false;
                LOG.error(methodName, "", "For a SINGLE_RESOURCE request resourceCount must be null or 1. {}", matchRequestAsync);
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.resourceCount}").addConstraintViolation();
            }

            // Unlike rank and resourceCount, priority must be present.
            if (null == priority) {
                valid = false;
                LOG.error(methodName, "", "For a SINGLE_RESOURCE request a priority must be specified. {}", matchRequestAsync);
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.priority}").addConstraintViolation();
            }

            // Stops at the first service with any broken rule, so later services are not examined
            // and their problems are not reported in this call.
            if (false == valid) {
                break;
            }
        }

        return valid;
    }

}
