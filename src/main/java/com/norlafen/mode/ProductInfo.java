/*
 * Read-only record of a name, an address and a phone string; it has no setters.
 */
package com.norlafen.mode;

public class ProductInfo {
    private String name;
    private String address;
    private String phone;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
