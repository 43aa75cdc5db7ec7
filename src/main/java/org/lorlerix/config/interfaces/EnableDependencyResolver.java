package org.lorlerix.config.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a resolver and the settings that turn it on: it runs when one of enableFlags is true
 * and none of disableFlags is.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableDependencyResolver {

    /**
     * The flags are setting names; any one of them true turns the resolver on.
     */
    String[] enableFlags();

    /**
     * Empty by default, so only enableFlags decide.
     */
    String[] disableFlags() default {};
}
