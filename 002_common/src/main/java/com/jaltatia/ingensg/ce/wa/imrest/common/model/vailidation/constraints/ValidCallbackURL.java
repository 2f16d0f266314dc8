/*
 * Declares a type-level Bean Validation constraint checked by ValidCallbackURLValidator; the
 * annotation itself holds only the standard message, groups and payload members.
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
 * Checks the callback mechanism and correlation id of an asynchronous match request, see {@code ValidCallbackURLValidator}.
 */
@Documented
@Constraint(validatedBy = ValidCallbackURLValidator.class)
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidCallbackURL {

    // The braces make this a message key looked up in the validation message bundle, not literal
    // text.
    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidCallbackURL.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
