/*
 * Checks the callback settings of an asynchronous match request. The mechanism must be present,
 * the value EventingFramework needs a correlation id, and any other mechanism must carry none. A
 * null request passes. Each failure logs and adds a violation whose message is a resource-bundle
 * key under ValidCallbackURL instead of the default message.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MatchRequestAsync;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates the callback mechanism and correlation id of an asynchronous match request.
 */
public class ValidCallbackURLValidator implements ConstraintValidator<ValidCallbackURL, MatchRequestAsync> {

    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidCallbackURLValidator.class);

    @Override
    public void initialize(ValidCallbackURL constraintAnnotation) {
    }

    @Override
    public boolean isValid(MatchRequestAsync matchRequestAsync, ConstraintValidatorContext context) {
        String methodName = "isValid";
        if (null == matchRequestAsync) {
            return true;
        }

        // Disabled before any check, so only the keyed messages built below are reported; a
        // passing request adds none.
        context.disableDefaultConstraintViolation();
        Boolean valid = true;
        String callbackMechanism = matchRequestAsync.getCallbackMechanism();

        // Check if callback mechanism has not been passed in request.
        if (callbackMechanism == null) {
            valid = false;
            LOG.error(methodName, "", "Callback URL mechanism cannot be null");
            context.buildConstraintViolationWithTemplate("{"
                    + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                    + "ValidCallbackURL.mechanism}").addConstraintViolation();

            // Check if Callback mechanism is EventingFramework. For
            // EventingFramework correlationId must be present in callbackUrl.
        } else if (callbackMechanism.equals("EventingFramework")) {
            // The mechanism match is an exact, case-sensitive comparison, so "eventingframework"
            // falls through to the last branch.
            if (matchRequestAsync.getCorrelationId() == null) {
                valid = false;
                LOG.error(methodName, "",
                        "For EventingFramework callback mechanism URL should contains valid CorrelationId");
                context.buildConstraintViolationWithTemplate("{"
                        + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                        + "ValidCallbackURL.correlationId}").addConstraintViolation();
            }

            // Check if Callback mechanism is SimpleSDK. For SimpleSDK
            // correlationId must not be present in callbackUrl.
        } else if (matchRequestAsync.getCorrelationId() != null) {
            // Reached for every non-null mechanism other than EventingFramework, not only
            // SimpleSDK. Only a non-null correlation id fails here, so an unrecognized mechanism
            // with no correlation id passes.
            valid = false;
            LOG.error(methodName, "", "For SimpleSDK callback mechanism URL cannot contains CorrelationId");
            context.buildConstraintViolationWithTemplate("{"
                    + "com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
                    + "ValidCallbackURL.simpleSDK}").addConstraintViolation();
        }

        return valid;
    }
}
