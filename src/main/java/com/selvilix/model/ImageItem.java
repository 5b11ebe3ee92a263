/*
 * Holds one image resource id, 0 until set, shown by ImageGridAdapter cells.
 */
package com.selvilix.model;

public class ImageItem {
    private int imageRes;

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}
