package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * One picture of an album.
 */
public class AlbumItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    private String thumbnail;

    private String recordid;

    private transient Album album;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }
}
