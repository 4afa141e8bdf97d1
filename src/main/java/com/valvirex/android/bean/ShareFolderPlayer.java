package com.valvirex.android.bean;

import java.io.Serializable;

/**
 * Where to play a share-center video (vods/favorite/{id}/getPlayUrl).
 */
public class ShareFolderPlayer implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String playUrl;

        public String getPlayUrl() {
            return playUrl;
        }
    }
}
