/*
 * Holds one titled group of news items; the item list starts empty for each instance and getItems
 * returns that same list, so callers add to it in place.
 */
package com.valbevan.vssmobile.medianews.bean;

import java.util.ArrayList;

public class NewsGroup {

    private String title;

    private ArrayList<NewsItem> items = new ArrayList<>();

    public static int initialPage = 1;
    public static int totalCount = 0 ;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public ArrayList<NewsItem> getItems() {
        return items;
    }

}
