/*
 * Applies the single-resource rules to a MatchRequestSync. When the task type is SINGLE_RESOURCE
 * and a service map exists, the work request id must be non-empty, and each service is checked for
 * rank, resource count and priority until the first failing service. After that, a non-blank match
 * type is rejected for a single-resource request, but only if nothing else has failed. Each
 * failure logs and adds its own message-key violation.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestSync;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.Map;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * This class validates SINGLE_RESOURCE service conditions for MatchSync requests
 */
public class ValidSingleResourceSyncValidator implements ConstraintValidator<ValidSingleResource, MatchRequestSync> {

	private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidSingleResourceSyncValidator.class);

	@Override
	public void initialize(final ValidSingleResource constraintAnnotation) {
		// overridden method
	}

	@Override
	public boolean isValid(final MatchRequestSync matchRequestSync, final ConstraintValidatorContext context) {
		final String methodName = "isValid";

		// A null request is accepted straight away, before the context is touched.
		if (null == matchRequestSync) {
			return true;
		}
		context.disableDefaultConstraintViolation();

		final String taskType = matchRequestSync.getTaskType();
		final String matchType = matchRequestSync.getMatchType();

		final Map<Integer, Service> aMap = matchRequestSync.getServiceMap();

		// initialize validations
		Boolean valid = true;

		// Other task types skip both the id and the service checks. A null map also skips them but
		// still reaches the match type check below.
		if ("SINGLE_RESOURCE".equals(taskType) && null != aMap) {

			final String workRequestId = matchRequestSync.getWorkRequestId();
			if (isNotValidWorkRequestId(workRequestId)) {
				valid = false;
				LOG.error(methodName, "", "For a SINGLE_RESOURCE workRequestId must not be null or empty {}", workRequestId);
				context.buildConstraintViolationWithTemplate(
						"{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.workRequestId}")
						.addConstraintViolation();
			}

			// The loop stops at the first invalid service, so later services are not checked.
			// isValidService runs all three of its checks, so that one service may add up to three
			// violations.
			for (final Service service : aMap.values()) {

				final Integer resourceCount = service.getResourceCount();
				final Integer priority = service.getPriority();
				final Integer rank = service.getRank();

				if (!isValidService(resourceCount, priority, rank, matchRequestSync, context)) {
					valid = false;
					break;
				}
			}
		}

		// Because valid must still be true, a matchType violation appears only when the id and
		// service checks passed. Example: task type SINGLE_RESOURCE, null map, matchType "X" is
		// rejected; matchType " " trims to empty and passes.
		if (isMatchTypeNotAllowed(valid, taskType, matchType)) {
			valid = false;
			LOG.error(methodName, "", "For a SINGLE_RESOURCE request matchType must not be specified {}", matchRequestSync);
			context.buildConstraintViolationWithTemplate(
					"{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.matchType}")
					.addConstraintViolation();
		}

		return valid;
	}

	/**
	 * checks whether the given workrequest id is invalid
	 *
	 * @param workRequestId
	 * @return
	 */
	private boolean isNotValidWorkRequestId(final String workRequestId) {
		// A zero-length id fails, but a blank one such as " " passes, since there is no trim.
		return workRequestId == null || workRequestId.isEmpty();
	}

	/**
	 * validates the given singleResource service conditions
	 *
	 * @param resourceCount
	 * @param priority
	 * @param rank
	 * @param matchRequestSync
	 * @param context
	 * @return
	 */
	private boolean isValidService(final Integer resourceCount, final Integer priority, final Integer rank,
			final MatchRequestSync matchRequestSync, final ConstraintValidatorContext context) {
		final String methodName = "isValidService";

		boolean valid = true;
		// Rank is optional; when it is given it must be at least 1, so 0 or any negative value
		// fails.
		if (rank != null && rank < 1) {
			valid = false;
			LOG.error(methodName, "", "For a SINGLE_RESOURCE request rank must be null or a value between 1 - 2^31-1 {}",
					matchRequestSync);
			context.buildConstraintViolationWithTemplate(
					"{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.rank}")
					.addConstraintViolation();
		}
		// Null means unset and passes; otherwise only 1 is allowed.
		if (null != resourceCount && resourceCount != 1) {
			valid = false;
			LOG.error(methodName, "", "For a SINGLE_RESOURCE request resourceCount must be null or 1. {}", matchRequestSync);
			context.buildConstraintViolationWithTemplate(
					"{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.resourceCount}")
					.addConstraintViolation();
		}
		// Unlike rank and resource count, priority is required for a single-resource service.
		if (null == priority) {
			valid = false;
			LOG.error(methodName, "", "For a SINGLE_RESOURCE request a priority must be specified. {}", matchRequestSync);
			context.buildConstraintViolationWithTemplate(
					"{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.priority}")
					.addConstraintViolation();
		}
		return valid;
	}

	/**
	 * checks whether the given matchType is valid
	 *
	 * @param valid
	 * @param taskType
	 * @param matchType
	 * @return
	 */
	private boolean isMatchTypeNotAllowed(final boolean valid, final String taskType, final String matchType) {
		return valid && "SINGLE_RESOURCE".equals(taskType) && matchType != null && !matchType.trim().isEmpty();
	}
}
