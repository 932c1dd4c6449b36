package ru.cylalio.app.core.model;

/**
 * A fixed information-page entry of the drawer. It never comes from the server.
 */
public class MenuPage {

    public enum Type {
        FAQ, CERTIFICATES, DIMENSIONAL_GRID, PAYMENT, SHIPPING, PLACE_ORDER, FEEDBACK, ABOUT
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
