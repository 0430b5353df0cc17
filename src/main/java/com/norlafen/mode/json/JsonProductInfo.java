package com.norlafen.mode.json;

import com.norlafen.mode.ProductInfo;

import java.lang.reflect.Type;

public class JsonProductInfo {
    private int company_id;
    private String logo_path;
    private ProductInfo zh;
    private ProductInfo en;
    private ServiceWeightUnit units;

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public ProductInfo getZh() {
        return zh;
    }

    public void setZh(ProductInfo zh) {
        this.zh = zh;
    }

    public ProductInfo getEn() {
        return en;
    }

    public void setEn(ProductInfo en) {
        this.en = en;
    }

    public ServiceWeightUnit getUnits() {
        return units;
    }

    public void setUnits(ServiceWeightUnit units) {
        this.units = units;
    }

    public static Type getType() {
        return JsonProductInfo.class;
    }
}
