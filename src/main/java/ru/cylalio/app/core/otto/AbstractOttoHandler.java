package ru.cylalio.app.core.otto;

/**
 * Base of the objects registered on the bus. Subclasses declare their handler methods with
 * {@link Subscribe}.
 */
public abstract class AbstractOttoHandler {
}
