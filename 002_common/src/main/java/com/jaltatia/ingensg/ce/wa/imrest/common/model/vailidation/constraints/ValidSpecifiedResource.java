/*
 * Declares a type-level constraint for requests that name resources;
 * ValidSpecifiedResourceValidator receives the whole object so it can check the service and
 * resource maps against each other.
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
 * Checks the service and resource maps of a request naming resources, see {@code ValidSpecifiedResourceValidator}.
 */
@Documented
@Constraint(validatedBy = ValidSpecifiedResourceValidator.class)
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidSpecifiedResource {

    // A bundle key in braces, resolved by the validation provider into the reported message.
    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSpecifiedResource.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
