/*
 * Product description read from JSON: a company id, a logo path, two ProductInfo entries under zh
 * and en, and the weight units offered.
 */
package com.norlafen.mode.json;

import com.norlafen.mode.ProductInfo;

import java.lang.reflect.Type;

public class JsonProductInfo {
    private int company_id;
    private String logo_path;
    private ProductInfo zh;
    private ProductInfo en;
    /**
     * Nested object whose own units field holds the list of unit strings.
     */
    private ServiceWeightUnit units;

    public int getCompany_id() {
        return company_id;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public ProductInfo getZh() {
        return zh;
    }

    public ProductInfo getEn() {
        return en;
    }

    public ServiceWeightUnit getUnits() {
        return units;
    }

    public static Type getType() {
        return JsonProductInfo.class;
    }
}
