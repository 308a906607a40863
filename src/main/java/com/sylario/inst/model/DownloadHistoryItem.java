/*
 * Adds a status string and a date string to the id, title and url that HistoryItem holds.
 */
package com.sylario.inst.model;

public class DownloadHistoryItem extends HistoryItem {
    private String status;
    private String date;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
