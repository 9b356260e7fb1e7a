// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.entity;

/** What to play: the media address and the title shown for it. */
public class DataSource {
    private String data;
    private String title;

    public DataSource(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
