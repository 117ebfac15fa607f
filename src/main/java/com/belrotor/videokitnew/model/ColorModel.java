/*
 * Mutable colour cell state: an ARGB colour int and a selected flag, which ColorAdapter's tap
 * clears on every entry before setting it on one.
 */
package com.belrotor.videokitnew.model;

public class ColorModel {

    private int color;
    private boolean selected;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
