/*
 * Checks a MatchUpdateRequest for a WORK_UPDATE. Each non-null service in its service map goes
 * through four checks: resource count, priority, rank, and the request-level correlation id. The
 * results are ANDed into one answer. Each failing check logs the request and adds its own
 * violation from a message key, which isValid relies on because it turns off the default violation
 * first. A null map, an empty map or a null service passes.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchUpdateRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.Collection;
import java.util.Map;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * This class validates the services, priority, rank and correlationId of a WORK_UPDATE request
 */
public class ValidRequestUpdateValidator implements ConstraintValidator<ValidRequestUpdate, MatchUpdateRequest> {

    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidRequestUpdateValidator.class);

    @Override
    public void initialize(final ValidRequestUpdate constraintAnnotation) {
        // overridden method
    }

    /**
     * Never stops early: every check runs for every non-null service, so one request can collect
     * several violations, one per failing check and service. Example: a map {1: resourceCount 2,
     * priority null} adds the resourceCount and priority violations and returns false.
     */
    @Override
    public boolean isValid(final MatchUpdateRequest matchUpdateRequest, final ConstraintValidatorContext context) {
        final String methodName = "isValid";

        // Without this, the annotation's default message would be reported alongside the specific
        // violations added by the checks below.
        context.disableDefaultConstraintViolation();

        final Map<Integer, Service> serviceMap = matchUpdateRequest.getServiceMap();

        // initialize validations
        boolean isValid = true;
        // These per-check flags are reassigned for each service. Only isValid and isValidRank
        // carry results across services, and isValid alone is returned.
        boolean isValidResourceCount = true;
        boolean isValidPriority = true;
        boolean isValidRank = true;
        boolean isValidCorrelationId = true;

        if (null != serviceMap) {
            final Collection<Service> services = serviceMap.values();
            for (final Service service : services) {
                if (service != null) {
                    isValidResourceCount = checkForResourceCount(matchUpdateRequest, context, service);
                    isValidPriority = checkForPriority(matchUpdateRequest, context, service);
                    isValidRank = isValidRank && checkForRank(matchUpdateRequest, context, service);
                    // This check looks only at the request, not the service, so it is repeated,
                    // with the same outcome, for each non-null service.
                    isValidCorrelationId = checkForCorrelationId(matchUpdateRequest, context);
                    isValid = isValid && isValidResourceCount && isValidPriority && isValidRank && isValidCorrelationId;
                } else {
                    // A null entry is skipped and does not make the request invalid.
                    LOG.info(methodName, "", "ServiceMap has a null service. Accepted.");
                }
            }

        }

        return isValid;
    }

    /**
     * checks for correlation id
     * @param matchUpdateRequest
     * @param context
     * @return
     */
    private boolean checkForCorrelationId(final MatchUpdateRequest matchUpdateRequest, final ConstraintValidatorContext context) {
        final String methodName = "checkForCorrelationId";
        boolean isValidCorrelationId = true;
        // The correlation id is required only when the callback mechanism equals this exact,
        // case-sensitive name; a null or any other mechanism passes.
        if (matchUpdateRequest.getCallbackMechanism() != null
                && matchUpdateRequest.getCallbackMechanism().equals("EventingFramework")) {
            // A null or zero-length id fails; a blank id such as " " passes, since it is not
            // trimmed.
            if (matchUpdateRequest.getCorrelationId() == null || matchUpdateRequest.getCorrelationId().isEmpty()) {
                isValidCorrelationId = false;
                LOG.error(methodName, "", "For a WORK_UPDATE , correlationId should be available if the callback mechanism is 'EventingFramework' . {}",
                        matchUpdateRequest);
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidRequestUpdate.correlationId}")
                        .addConstraintViolation();
            }
        }
        return isValidCorrelationId;
    }

    /**
     * checks for priority
     * @param matchUpdateRequest
     * @param context
     * @param service
     * @return
     */
    private boolean checkForPriority(final MatchUpdateRequest matchUpdateRequest, final ConstraintValidatorContext context,
            final Service service) {
        final String methodName = "checkForPriority";
        boolean isValidPriority = true;
        final Integer priority = service.getPriority();


        // Only a missing priority is rejected here; a present value is not range-checked in this
        // method.
        if (null == priority) {
            isValidPriority = false;
            LOG.error(methodName, "", "For a WORK_UPDATE request priority must be 1 to 10 . {}",
                    matchUpdateRequest);
            context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidRequestUpdate.priority}")
                    .addConstraintViolation();
        }
        return isValidPriority;
    }

    /**
     * checks for Rank
     * @param matchUpdateRequest
     * @param context
     * @param service
     * @return
     */
    private boolean checkForRank(final MatchUpdateRequest matchUpdateRequest, final ConstraintValidatorContext context,
            final Service service) {
        final String methodName = "checkForRank";
        boolean isValidRank = true;
        final Integer rank = service.getRank();


        // Rank works the other way round from priority: any rank that is set makes the update
        // invalid, and only null passes.
        if (null != rank) {
            isValidRank = false;
            LOG.error(methodName, "", "For a WORK_UPDATE request rank must must not be specified . {}",
                    matchUpdateRequest);
            context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidRequestUpdate.rank}")
                    .addConstraintViolation();
        }
        return isValidRank;
    }

    /**
     * checks for Resource count
     * @param matchUpdateRequest
     * @param context
     * @param service
     * @return
     */
    private boolean checkForResourceCount(final MatchUpdateRequest matchUpdateRequest, final ConstraintValidatorContext context,
            final Service service) {
        final String methodName = "checkForResourceCount";
        boolean isValidResourceCount = true;
        final Integer resourceCount = service.getResourceCount();
        // Null means unset and passes; a set count passes only when it is 1, so 0 and 2 both fail.
        if (null != resourceCount) {
            if (resourceCount != 1) {
                isValidResourceCount = false;
                LOG.error(methodName, "", "For a WORK_UPDATE request resourceCount must be null or 1. {}",
                        matchUpdateRequest);
                context.buildConstraintViolationWithTemplate("{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidRequestUpdate.resourceCount}")
                        .addConstraintViolation();
            }
        }
        return isValidResourceCount;
    }
}
