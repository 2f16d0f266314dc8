/*
 * Declares the class-level constraint MatchRequestSync carries for group-resource requests;
 * because the target is TYPE, ValidGroupResourceValidator receives the whole request object.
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
 * Checks a GROUP_RESOURCE synchronous match request, see {@code ValidGroupResourceValidator}.
 */
@Documented
@Constraint(validatedBy = ValidGroupResourceValidator.class)
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidGroupResource {

    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidGroupResource.message}";

    // Left empty, so the check runs in the Default group unless a group is named where the
    // annotation is used.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
