/*
 * Checks each service in a map keyed by service id against a proficiency range of 1 to 16 and
 * against the ordering of its preferred minimum and maximum. A missing minimum is read as 16 and a
 * missing maximum as 1, so a service with neither set passes. Each failing service logs and adds a
 * violation whose text is formatted with its id. A null map passes.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.Map;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates the preferred proficiency range of each service in a service map.
 */
public class ValidProficiencyRangeValidator implements ConstraintValidator<ValidProficiencyRange, Map<Integer, Service>> {

    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(ValidProficiencyRangeValidator.class);

    public static final String MINIMUM_EXCEEDS_MAXIMUM_ERROR_MESSAGE = "Service with Id %d has a wrong preferred "
            + "minimum proficiency %d which exceeds the preferred maximum proficiency %d";

    public static final String INVALID_RANGE_ERROR_MESSAGE = "Service with Id %d in the request has an invalid "
            + "Preferred Proficiency. Proficiency value should be in between 1 to 16.";

    private static final int VALID_MAX_PROFICIENCY = 16;
    private static final int VALID_MIN_PROFICIENCY = 1;

    @Override
    public void initialize(ValidProficiencyRange constraintAnnotation) {
    }

    @Override
    public boolean isValid(Map<Integer, Service> serviceMap, ConstraintValidatorContext context) {
        String methodName = "isValid";
        // Disabled on every call, so only the formatted messages built below reach the caller and
        // the annotation's default message never appears.
        context.disableDefaultConstraintViolation();

        boolean isValid = true;

        if (serviceMap != null) {
            for (Map.Entry<Integer, Service> serviceMapEntry : serviceMap.entrySet()) {
                // Unboxed to int, so a null key would throw NullPointerException here.
                int serviceId = serviceMapEntry.getKey();
                Service service = serviceMapEntry.getValue();

                int minProficiency = findMinProficiency(service);
                int maxProficiency = findMaxProficiency(service);

                // Check that the minProficiency and maxProficiency are in
                // the valid range.
                if ((minProficiency < VALID_MIN_PROFICIENCY)
                        || (minProficiency > VALID_MAX_PROFICIENCY)
                        || (maxProficiency < VALID_MIN_PROFICIENCY)
                        || (maxProficiency > VALID_MAX_PROFICIENCY)) {

                    String errorMessage = String
                            .format(INVALID_RANGE_ERROR_MESSAGE, serviceId);
                    LOG.error(methodName, "", errorMessage);
                    context.buildConstraintViolationWithTemplate(errorMessage).addConstraintViolation();

                    isValid = false;
                    // Skips the ordering check, so an out-of-range service reports one violation,
                    // not two.
                    continue;
                }

                // Validate that the minProficiency is not less than
                // maxProficiency
                if (minProficiency < maxProficiency) {
                    String errorMessage = String.format(MINIMUM_EXCEEDS_MAXIMUM_ERROR_MESSAGE,
                            serviceId,
                            minProficiency,
                            maxProficiency);
                    LOG.error(methodName, "", errorMessage);
                    context.buildConstraintViolationWithTemplate(errorMessage).addConstraintViolation();

                    isValid = false;
                }
            }
        }
        return isValid;
    }

    private int findMinProficiency(Service service) {
        // A null service or minimum yields 16, the highest valid value, so it never fails the
        // ordering check.
        return ((service == null) || (service.getMinProficiency() == null))
                ? VALID_MAX_PROFICIENCY
                : service.getMinProficiency();
    }

    private int findMaxProficiency(Service service) {
        // A null service or maximum yields 1, the lowest valid value; with a null service both
        // defaults apply and the service passes.
        return ((service == null) || (service.getMaxProficiency() == null))
                ? VALID_MIN_PROFICIENCY
                : service.getMaxProficiency();
    }
}
