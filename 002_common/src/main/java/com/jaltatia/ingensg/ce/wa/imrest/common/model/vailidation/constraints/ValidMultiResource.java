/*
 * Declares the class-level constraint MatchRequestSync carries for multi-resource requests;
 * because the target is TYPE, ValidMultiResourceValidator receives the whole request object.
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
 * Checks a MULTI_RESOURCE synchronous match request, see {@code ValidMultiResourceValidator}.
 */
@Documented
@Constraint(validatedBy = ValidMultiResourceValidator.class)
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidMultiResource {

    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidMultiResource.message}";

    Class<?>[] groups() default {};

    // Payload types let users attach metadata, such as a severity, to a violation; none by
    // default.
    Class<? extends Payload>[] payload() default {};
}
