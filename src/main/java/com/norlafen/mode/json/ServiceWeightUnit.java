/*
 * List of weight unit names, nested in JsonProductInfo as units.
 */
package com.norlafen.mode.json;

import java.util.List;

public class ServiceWeightUnit {
    private List<String> units;

    public List<String> getUnits() {
        return units;
    }
}
