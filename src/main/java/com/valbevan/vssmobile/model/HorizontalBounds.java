/*
 * Read-only pair of left and right float edges; nothing in this class moves them from 0.0f.
 */
package com.valbevan.vssmobile.model;

public class HorizontalBounds {
    private float left;
    private float right;

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }
}
