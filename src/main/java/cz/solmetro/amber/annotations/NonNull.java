/*
 * Marker annotation for fields, methods and parameters; with CLASS retention it is written to
 * class files but cannot be read by reflection at runtime.
 */
package cz.solmetro.amber.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface NonNull {}
