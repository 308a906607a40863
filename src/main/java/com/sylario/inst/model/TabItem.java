/*
 * A HistoryItem that also carries a bitmap; the three-argument constructor fills title and url
 * through the inherited setters and leaves id at 0.
 */
package com.sylario.inst.model;

import android.graphics.Bitmap;

public class TabItem extends HistoryItem {
    private Bitmap bitmap;

    public TabItem() {
    }

    public TabItem(String title, String url, Bitmap bitmap) {
        setTitle(title);
        setUrl(url);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
