package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Checks that a string, when given, is an absolute http or https URL with a host, see {@code ValidURLValidator}.
 */
@Documented
@Constraint(validatedBy = ValidURLValidator.class)
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidURL {

    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidURL.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
