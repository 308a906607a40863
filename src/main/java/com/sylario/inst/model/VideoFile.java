/*
 * Mutable record of one video: id, title, file path and thumbnail bitmap. VideosPlaylistAdapter
 * orders these by id and shows the title and bitmap.
 */
package com.sylario.inst.model;

import android.graphics.Bitmap;

public class VideoFile {
    private int id;
    private String title;
    private String filePath;
    private Bitmap image;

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
