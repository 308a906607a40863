/*
 * Parsed answer of the link service: the file name from its filename field plus the list of
 * VideoLink entries.
 */
package com.sylario.inst.model;

import java.util.ArrayList;

public class VideoResponse {
    private String fileName;
    private ArrayList<VideoLink> links;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ArrayList<VideoLink> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<VideoLink> links) {
        this.links = links;
    }
}
