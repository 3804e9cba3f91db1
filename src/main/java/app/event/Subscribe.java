/*
 * RUNTIME retention is needed because EventBusImpl finds these methods by reflection while the app
 * runs; the annotation is allowed on methods only.
 */
package app.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bus subscriber method. The method takes one parameter; it receives every posted event
 * that is an instance of that parameter's type. The value names the event for readers and logs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    String value() default "";
}
