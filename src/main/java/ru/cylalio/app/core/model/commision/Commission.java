/*
 * Read-only commission entry holding seven text values with no setters. The full constructor
 * assigns all seven values, and the getters then only read them back. The no-argument constructor
 * leaves every field null. Every value, percent and sort included, stays the raw String it was
 * given and is never parsed into a number.
 */
package ru.cylalio.app.core.model.commision;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Commission {
    private String active;
    private String disabled;
    private String id;
    private String name;
    private String percent;
    private String sort;
    private String status;

    public Commission(){}

    /**
     * Parameter order is active, disabled, id, name, percent, sort, status. All of them are
     * Strings, so swapping two arguments still compiles and silently stores values in the wrong
     * fields.
     */
    public Commission(String active, String disabled, String id, String name, String percent, String sort, String status) {
        this.active = active;
        this.disabled = disabled;
        this.id = id;
        this.name = name;
        this.percent = percent;
        this.sort = sort;
        this.status = status;
    }

    public String getActive() {
        return active;
    }

    public String getDisabled() {
        return disabled;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPercent() {
        return percent;
    }

    public String getSort() {
        return sort;
    }

    public String getStatus() {
        return status;
    }
}
