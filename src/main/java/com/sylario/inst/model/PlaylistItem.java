/*
 * Mutable playlist record holding an id, a title, a cover bitmap and the number of items.
 * PlayListAdapter shows the bitmap and title, and prints the number followed by " videos".
 */
package com.sylario.inst.model;

import android.graphics.Bitmap;

public class PlaylistItem {
    private int id;
    private String title;
    private Bitmap image;
    private int itemsCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }
}
