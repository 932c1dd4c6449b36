package ru.cylalio.app.core.model;

/**
 * A fixed entry of the drawer and catalog menus. It never comes from the server.
 */
public class MenuItem {

    public enum Type {
        MAIN, NEW_ITEMS, LARGE_SIZE, SALE, ACTIONS, COLLECTIONS
    }

    private String name;

    private Type type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
