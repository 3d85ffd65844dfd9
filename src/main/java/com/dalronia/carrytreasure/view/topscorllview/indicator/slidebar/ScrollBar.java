package com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar;

import android.graphics.Canvas;

/**
 * The mark drawn under (or over) the selected tab of a ScrollIndicatorView. A width or height of
 * 0 or less means "as wide / as tall as the tab".
 */
public abstract class ScrollBar {

    public enum Gravity {
        TOP, CENTER, BOTTOM
    }

    protected int width;
    protected int height;
    protected Gravity gravity;

    protected ScrollBar(int width, int height, Gravity gravity) {
        this.width = width;
        this.height = height;
        this.gravity = gravity == null ? Gravity.BOTTOM : gravity;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBarWidth() {
        return width;
    }

    public void setBarWidth(int width) {
        this.width = width;
    }

    public int getBarHeight() {
        return height;
    }

    public void setBarHeight(int height) {
        this.height = height;
    }

    public int getScrollBarWidth() {
        return width;
    }

    public void setScrollBarWidth(int width) {
        this.width = width;
    }

    public int getScrollBarHeight() {
        return height;
    }

    public void setScrollBarHeight(int height) {
        this.height = height;
    }

    public Gravity getGravity() {
        return gravity;
    }

    public void setGravity(Gravity gravity) {
        this.gravity = gravity;
    }

    /** Width to draw for a tab tabWidth pixels wide. */
    public int resolveWidth(int tabWidth) {
        return width > 0 ? Math.min(width, tabWidth) : tabWidth;
    }

    /** Height to draw in an indicator viewHeight pixels tall. */
    public int resolveHeight(int viewHeight) {
        return height > 0 ? Math.min(height, viewHeight) : viewHeight;
    }

    /** Draws the bar into the given bounds. */
    public abstract void draw(Canvas canvas, int left, int top, int right, int bottom);
}
