package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Checks the ids, attributes and uniqueness of the services of a service map, see {@code ValidServiceValidator}.
 */
@Documented
@Constraint(validatedBy = ValidServiceValidator.class)
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidService {

    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidService.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
