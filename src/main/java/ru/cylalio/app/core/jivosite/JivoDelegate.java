/*
 * Callback contract through which an implementer receives each named event together with its
 * string payload.
 */
package ru.cylalio.app.core.jivosite;

public interface JivoDelegate{
    public void onEvent(String eventName, String data);
}
