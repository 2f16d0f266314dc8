/*
 * Marks a field for checking by ValidProficiencyRangeValidator, with the usual Bean Validation
 * message, groups and payload members.
 */
package com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The validation annotation class for Valid Proficiency range validation
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidProficiencyRangeValidator.class)
public @interface ValidProficiencyRange {

    // This default key is not shown in practice, because that validator disables the default
    // violation on every call and supplies its own formatted text.
    String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints."
            + "ValidService.attributes.inValidProficiency}";


    Class<?>[] groups() default {};


    Class<? extends Payload>[] payload() default {};
}
