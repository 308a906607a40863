/*
 * Holds one download's row figures. name and succession are fixed by the constructor and have only
 * getters, while speed and progress have setters so they can be updated as new figures arrive.
 */
package com.sylario.inst.model;

public class DownloadItem {
    private String name;
    private int speed;
    private int progress;
    private int succession;

    public DownloadItem(String name, int speed, int progress, int succession) {
        this.name = name;
        this.speed = speed;
        this.progress = progress;
        this.succession = succession;
    }

    public String getName() {
        return name;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSuccession() {
        return succession;
    }
}
