/*
 * Class-level Bean Validation constraint. When placed on a type, it makes the validator run
 * ValidQueryResourceValidator against the whole object rather than against one field.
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
 * Checks the service of a query resource request, see {@code ValidQueryResourceValidator}.
 */
@Documented
@Constraint(validatedBy = ValidQueryResourceValidator.class)
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidQueryResource {

    // The braces mark a message key. Interpolation looks the key up in the validation message
    // bundle instead of using the text as it stands.
    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidQueryResource.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
