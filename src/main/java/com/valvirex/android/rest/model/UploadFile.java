package com.valvirex.android.rest.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pictures being uploaded to a device's album: the files and how far the upload got.
 */
public class UploadFile implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Status {
        UPLOAD("upload"), UPLOAD_FAIL("uploadFail"), UPLOAD_SUCCED("uploadSucced");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    private long id;

    private long nemoId;

    private String recordid;

    private String status;

    private ArrayList<String> uploadFiles;

    public long getId() {
        return id;
    }

    public long getNemoId() {
        return nemoId;
    }

    public String getRecordid() {
        return recordid;
    }

    public String getStatus() {
        return status;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUploadFiles(ArrayList<String> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public ArrayList<String> getUploadFiles() {
        return uploadFiles;
    }
}
