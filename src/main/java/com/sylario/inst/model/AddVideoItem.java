/*
 * Extends VideoFile with a checked flag that starts false and is only changed through setChecked.
 */
package com.sylario.inst.model;

public class AddVideoItem extends VideoFile {
    boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
