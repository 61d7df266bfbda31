/*
 * Wraps one title string, set once in the constructor and read through getTitle.
 */
package com.valbevan.vssmobile.medianews.model;

public class TitleInfo {

    private String title;

    public TitleInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
