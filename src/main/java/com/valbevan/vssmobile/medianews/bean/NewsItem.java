/*
 * Carries one news entry: its title, text, type code and selection flag; the page and count fields
 * are static, so every NewsItem shares them.
 */
package com.valbevan.vssmobile.medianews.bean;

public class NewsItem {

    private String title;
    private String text = "";
    private int mType = 0;

    /**
     * Boxed Boolean that starts at false; setSelected accepts null, and isSelected then returns
     * null rather than false.
     */
    private Boolean selected = false;

    public static int initialPage = 1;
    public static int totalCount = 0;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        mType = type;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

}
