/*
 * Read-only record of one category with an id, a background colour string and two titles; it has
 * no setters.
 */
package com.norlafen.mode;

public class CategoryInfo {
    private int id;
    private String bgcolor;
    private String title;
    private String title_en;

    public int getId() {
        return id;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_en() {
        return title_en;
    }
}
