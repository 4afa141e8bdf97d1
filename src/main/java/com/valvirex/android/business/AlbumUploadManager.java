package com.valvirex.android.business;

import android.log.L;
import android.utils.ThreadedHandler;

import com.jalrovik.net.manager.RestManager;
import com.valvirex.android.rest.model.AlbumRestData;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.json.JsonHelper;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends pictures to a device's album. Each batch is kept as an UploadFile entry whose status tells
 * the screens how far it got; a failed one can be sent again by its id. The entry is removed when
 * the album record it made is pushed back (its record id comes with the upload's reply).
 */
public class AlbumUploadManager {

    private static final String TAG = "AlbumUploadManager";

    private final DatabaseAccessor mDBA;

    private final ThreadedHandler mHandler;

    public AlbumUploadManager(DatabaseAccessor dba, ThreadedHandler handler) {
        mDBA = dba;
        mHandler = handler;
    }

    /**
     * A null or empty file list is ignored.
     */
    public void addNewUploadFile(long nemoId, String[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        UploadFile uploadFile = new UploadFile();
        uploadFile.setId(System.currentTimeMillis());
        uploadFile.setNemoId(nemoId);
        uploadFile.setUploadFiles(new ArrayList<>(Arrays.asList(files)));
        upload(uploadFile);
    }

    /**
     * An unknown id is ignored.
     */
    public void reUpload(long uploadId) {
        UploadFile uploadFile = mDBA.queryUploadFile(uploadId);
        if (uploadFile != null) {
            upload(uploadFile);
        }
    }

    private void upload(final UploadFile uploadFile) {
        uploadFile.setStatus(UploadFile.Status.UPLOAD.getStatus());
        mDBA.createOrUpdateUploadFile(uploadFile);
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String path : uploadFile.getUploadFiles()) {
            File file = new File(path);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            parts.add(MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "image/jpeg" : type), file)));
        }
        RestManager.getInstance().uploadAlbum(uploadFile.getNemoId(), parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.from(mHandler.getLooper()))
                .subscribe(result -> {
                    AlbumRestData record = JsonHelper.fromJson(JsonHelper.toJson(result), AlbumRestData.class);
                    uploadFile.setRecordid(record == null ? null : record.getRecordid());
                    uploadFile.setStatus(UploadFile.Status.UPLOAD_SUCCED.getStatus());
                    mDBA.createOrUpdateUploadFile(uploadFile);
                }, error -> {
                    L.e(TAG, "album upload of " + uploadFile.getNemoId() + " failed", error);
                    uploadFile.setStatus(UploadFile.Status.UPLOAD_FAIL.getStatus());
                    mDBA.createOrUpdateUploadFile(uploadFile);
                });
    }
}
