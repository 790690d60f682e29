/*
 * Holds a card's edges and its size as separate fields that nothing keeps in step, so right − left
 * matches width only if the caller sets both to agree. A new instance has every field at 0 and so
 * counts as not yet placed.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.model;

/**
 * Where a card sits in its group layout, in pixels. A rect with a size has been placed, and is
 * kept when the card is shown again.
 */
public class CardRect {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;
    /**
     * Width and height alone decide isSaved. A zero or negative value in either one means the card
     * is unplaced.
     */
    private int mWidth;
    private int mHeight;

    public CardRect() {
    }

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int left) {
        mLeft = left;
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(int top) {
        mTop = top;
    }

    public int getRight() {
        return mRight;
    }

    public void setRight(int right) {
        mRight = right;
    }

    public int getBottom() {
        return mBottom;
    }

    public void setBottom(int bottom) {
        mBottom = bottom;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /** True once the card has a place: a rect read back from the store, or one already laid out. */
    public boolean isSaved() {
        // Example: width 300 with height 0 gives false, and 300 by 200 gives true.
        return mWidth > 0 && mHeight > 0;
    }
}
