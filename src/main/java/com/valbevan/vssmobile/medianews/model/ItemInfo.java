/*
 * Per-instance state (expanded flag, level and text) is set only by the constructor and only read
 * afterwards. The static level bounds are shared by all instances and are never checked against
 * the level passed in.
 */
package com.valbevan.vssmobile.medianews.model;

/**
 * 带展开状态和层级的条目信息
 */
public class ItemInfo {
    public static int minLevel = 1;
    public static int maxLevel;
    public static int defaultLevel = 2;
    public ItemInfo(boolean expanded, int level, String text) {
        this.expanded = expanded;
        this.level = level;
        this.text = text;
    }

    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public int getLevel() {
        return level;
    }


    /**
     * 文本信息
     */
    private String text = "";
    private int level = 0;

    public String getText() {
        return text;
    }
}
