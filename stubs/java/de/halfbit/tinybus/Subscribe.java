/*
 * Replacement for TinyBus (de.halfbit.tinybus), which is not served.
 * Marks a public method with one parameter as a subscriber: once its object is registered on a
 * Bus, every event posted that is an instance of the parameter type is passed to it on the main
 * thread.
 */
package de.halfbit.tinybus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
