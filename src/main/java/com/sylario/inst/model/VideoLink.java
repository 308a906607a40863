/*
 * One entry of a VideoResponse: a file type, the text shown for it and the url to fetch, all plain
 * mutable strings.
 */
package com.sylario.inst.model;

public class VideoLink {
    private String fileType;
    private String text;
    private String url;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
