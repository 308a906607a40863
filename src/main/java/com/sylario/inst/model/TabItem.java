package com.sylario.inst.model;

import android.graphics.Bitmap;

public class TabItem {
    private int id;
    private String title;
    private String url;
    private Bitmap bitmap;

    public TabItem() {
    }

    public TabItem(String title, String url, Bitmap bitmap) {
        this.title = title;
        this.url = url;
        this.bitmap = bitmap;
    }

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
