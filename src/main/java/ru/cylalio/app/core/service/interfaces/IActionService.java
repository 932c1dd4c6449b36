/*
 * Declares a void getAll and a lookup turning a string into Action.Type.
 */
package ru.cylalio.app.core.service.interfaces;

import ru.cylalio.app.core.model.Action;

public interface IActionService {

    void getAll();

    Action.Type getActionType(String type);
}
