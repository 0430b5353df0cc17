package com.norlafen.code.business;

/**
 * Kinds of records the server lists in a sync reply; each entry is a pair of this type and an id.
 */
public enum DataType {
    WEIGHT("weight");

    private final String type;

    DataType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
