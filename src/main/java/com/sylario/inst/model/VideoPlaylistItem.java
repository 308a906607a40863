/*
 * Adds to VideoFile a track-selected flag that starts false and is changed only through
 * setTrackSelected.
 */
package com.sylario.inst.model;

public class VideoPlaylistItem extends VideoFile {
    private boolean isTrackSelected;

    public boolean isTrackSelected() {
        return isTrackSelected;
    }

    public void setTrackSelected(boolean trackSelected) {
        isTrackSelected = trackSelected;
    }
}
