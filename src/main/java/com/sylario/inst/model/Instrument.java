/*
 * Immutable description of one instrument, set only in the constructor: an image resource id, the
 * sound resource id InstrumentsAdapter plays, a title and a description.
 */
package com.sylario.inst.model;

public class Instrument {
    private int imageRes;
    private String description;
    private int soundRes;
    private String title;

    public Instrument(int imageRes, String description, int soundRes, String title) {
        this.imageRes = imageRes;
        this.description = description;
        this.soundRes = soundRes;
        this.title = title;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getDescription() {
        return description;
    }

    public int getSoundRes() {
        return soundRes;
    }

    public String getTitle() {
        return title;
    }
}
