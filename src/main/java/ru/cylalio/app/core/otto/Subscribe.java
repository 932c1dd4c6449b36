package ru.cylalio.app.core.otto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.cylalio.app.core.MessageType;

/**
 * Marks a one-argument handler method that AppBus calls for each of the given message types,
 * when the posted object fits the method's parameter type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    MessageType[] value();
}
