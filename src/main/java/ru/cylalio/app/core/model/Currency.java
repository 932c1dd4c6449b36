package ru.cylalio.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * name is the unit shown after prices, symbol the ISO code (RUB, USD...) that picks the flag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "currency")
public class Currency {

    public static final String TABLE_NAME = "currency";

    @DatabaseField(id = true)
    private Long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String symbol;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }
}
