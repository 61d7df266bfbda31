/*
 * Pairs a type code with a list of NewsGroup objects; the list reference is stored as given, so
 * later changes to that list show through getGroups.
 */
package com.valbevan.vssmobile.medianews.model;

import java.util.ArrayList;

import com.valbevan.vssmobile.medianews.bean.NewsGroup;

/**
 * 分组信息
 */
public class GroupInfo {

    private ArrayList<NewsGroup> groups;
    private int mType = 0;

    public GroupInfo (int type, ArrayList<NewsGroup> groups) {

        mType = type;
        this.groups = groups;

    }

    public ArrayList<NewsGroup> getGroups() {
        return groups;
    }

    public int getType() {
        return mType;
    }
}
