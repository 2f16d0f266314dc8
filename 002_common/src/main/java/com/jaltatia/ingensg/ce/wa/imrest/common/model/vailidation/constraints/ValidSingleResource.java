/*
 * Declares the class-level SINGLE_RESOURCE constraint and binds it to two validator classes, which
 * are chosen by the type of the annotated object.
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
 * This constraint is checked by {@code ValidSingleResourceValidator} and {@code ValidSingleResourceSyncValidator},
 * the latter validating MatchRequestSync.
 */
@Documented
@Constraint(validatedBy = { ValidSingleResourceValidator.class, ValidSingleResourceSyncValidator.class })
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidSingleResource {

	// Message key used only when a validator does not disable the default violation.
	String message() default "{com.jaltatia.ingensg.ce.wa.imrest.common.model.vailidation.constraints.ValidSingleResource.message}";

	// The groups and payload attributes are required by Bean Validation for every constraint
	// annotation.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

}
