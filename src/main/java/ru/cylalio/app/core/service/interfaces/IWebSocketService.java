/*
 * An empty interface that declares no methods.
 */
package ru.cylalio.app.core.service.interfaces;

public interface IWebSocketService {

}
