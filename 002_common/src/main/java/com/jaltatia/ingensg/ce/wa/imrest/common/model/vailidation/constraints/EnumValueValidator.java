/*
 * Checks a String against the constants of the enum class named by the EnumValue annotation,
 * comparing with each constant's toString and, when the annotation allows, ignoring case. On a
 * miss it logs and replaces the default violation with the annotation's message template, filled
 * in by String.format with the enum's simple name and its constants.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import com.jaltatia.ucam.common.logger.api.EmLogger;
import com.jaltatia.ucam.common.logger.factory.EmLoggerFactoryImpl;

import java.util.Arrays;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates that a value matches one of the constants of the configured enum.
 */

public class EnumValueValidator implements ConstraintValidator<EnumValue, String> {
    private static final EmLogger LOG = EmLoggerFactoryImpl.INSTANCE.getLogger(EnumValueValidator.class);
    /**
     * Set by initialize before isValid runs; isValid reads enumClass and ignoreCase from it on
     * every call.
     */
    private EnumValue constraintAnnotation;

    @Override
    public void initialize(EnumValue constraintAnnotation) {
        this.constraintAnnotation = constraintAnnotation;
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        String methodName = "isValid";
        boolean valid = false;

        Class<? extends Enum<?>> enumClass = constraintAnnotation.enumClass();
        Object[] enumValues = enumClass.getEnumConstants();

        // A null value is reported invalid, as is any value when getEnumConstants returns null.
        if (null != enumValues && null != value) {
            for (Object enumValue : enumValues) {
                if (value.equals(enumValue.toString())
                        || (constraintAnnotation.ignoreCase() && value.equalsIgnoreCase(enumValue.toString()))) {
                    valid = true;
                    break;
                }
            }
        }

        if (!valid) {
            String msgDefault = context.getDefaultConstraintMessageTemplate();
            // For example, a template "%s must be one of %s" becomes "Color must be one of [RED,
            // GREEN]".
            String msgFormatada = String.format(msgDefault, enumClass.getSimpleName(), Arrays.toString(enumValues));
            LOG.error(methodName, "", msgFormatada);
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate(msgFormatada).addConstraintViolation();
        }

        return valid;
    }
}
