/*
 * Declares a type-level constraint on a match update request; ValidRequestUpdateValidator receives
 * the whole object so it can check services and correlation id together.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Checks the services and correlation id of a match update request, see {@code ValidRequestUpdateValidator}.
 */
@Documented
@Constraint(validatedBy = ValidRequestUpdateValidator.class)
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidRequestUpdate {

    // A bundle key in braces, resolved by the validation provider when a violation is reported.
    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidRequestUpdate.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
