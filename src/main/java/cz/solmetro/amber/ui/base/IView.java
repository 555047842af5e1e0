/*
 * Runtime field annotation read by ViewInjector to fill a field with a view from a layout.
 */
package cz.solmetro.amber.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewInjector fills with the view of the same id. The value names the id; an
 * empty value means the field name is the id name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IView {
    String value() default "";
}
