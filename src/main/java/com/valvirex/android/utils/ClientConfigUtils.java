/*
 * Shows and caches images configured from a server. loadClientImage first tries a cached file at
 * localPath, which it accepts only when FileUtils.isValidateFile passes for the given md5.
 * Otherwise it fetches the url with Glide on an io thread, copies the result to the client folder
 * as <key>.jpg, checks it against md5 again, records the new path in UiConfigPreferences under key
 * and hands it to the ImageView on the main thread. downLoadClientImage runs the same fetch, copy,
 * check and record steps without a view. clearClientResource removes the shared client folder.
 */
package com.valvirex.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.log.L;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.bumptech.glide.Glide;
import com.jalrovik.util.file.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Description for this class: Logo客戶端配置
 */
public class ClientConfigUtils {
    private static final String TAG = ClientConfigUtils.class.getSimpleName();
    /**
     * Subfolder name used both by the write path (getExternalFilesDir(CLIENT_DIR)) and by
     * clearClientResource (getExternalFilesDir(null) plus CLIENT_DIR). Both resolve to the same
     * folder, so changing this moves where images are saved and cleared together.
     */
    private static final String CLIENT_DIR = "client";

    @SuppressLint("CheckResult")
    public static void loadClientImage(final ImageView iv, final String url, final String localPath, final String md5, final int defaultRes, final String key) {
        // An empty or null url skips caching and downloading entirely and shows defaultRes.
        if (!TextUtils.isEmpty(url)) {
            // This cache check runs synchronously on the caller's thread, and an empty localPath
            // goes straight to download. Unlike downLoadClientImage, an empty md5 does not skip
            // the check here.
            if (!TextUtils.isEmpty(localPath)) {
                L.i(TAG, "loadClientImage localPath: "+localPath + "  md5: "+md5);
                if (FileUtils.isValidateFile(md5, localPath)) {
                    iv.setImageBitmap(BitmapFactory.decodeFile(localPath));
                    return;
                } else {
                    File file = new File(localPath);
                    // A cached file that fails the check is removed before downloading, so it is
                    // never shown.
                    file.delete();
                }
            }

            // Glide's get() blocks until the download finishes, which is why this runs on
            // Schedulers.io(). An exception thrown inside create reaches onError, so network
            // failures also fall back to defaultRes.
            Observable.create((ObservableOnSubscribe<File>) emitter -> {
                // Integer.MIN_VALUE: 按原始尺寸下载
                File file = Glide.with(MobileApplication.getAppContext())
                        .load(url)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
                if(file == null) {
                    emitter.onError(new Throwable("download from network error"));
                    emitter.onComplete();
                    return;
                }
                File dir = MobileApplication.getAppContext().getExternalFilesDir(CLIENT_DIR);
                // The saved name depends only on key, so every download for a given key targets
                // the same path; key "logo" gives client/logo.jpg.
                String newName = key + ".jpg";
                File newFile = new File(dir, newName);
                boolean isSaveSuccess = FileUtils.copyFile(file, newFile);
                if(isSaveSuccess) {
                    boolean isValidate = FileUtils.isValidateFile(md5, newFile.getAbsolutePath());
                    if(isValidate) {
                        L.i(TAG, "save to local " + file.getAbsolutePath() + " : " + newFile.getAbsolutePath());
                        // The path is stored only after the md5 check passes, and callers pass it
                        // back as localPath on a later call.
                        UiConfigPreferences.getInstance().putString(key, newFile.getAbsolutePath());
                        emitter.onNext(newFile);
                    } else {
                        newFile.delete();
                        emitter.onError(new Throwable("download file isValidateFile"));
                    }
                } else {
                    emitter.onError(new Throwable("download image isValidateFile "));
                }
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<File>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(File file) {
                      L.i(TAG, "load client logo success");
                      iv.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }

                @Override
                public void onError(Throwable e) {
                    L.i(TAG, e.getMessage());
                    iv.setImageResource(defaultRes);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            iv.setImageResource(defaultRes);
        }

    }

    @SuppressLint("CheckResult")
    public static void downLoadClientImage(final String url, final String localPath, final String md5, final String key) {
        if (!TextUtils.isEmpty(url)) {
          Observable.create((ObservableOnSubscribe<File>) emitter -> {
              // Here the cache check runs on the io thread and needs both localPath and md5. A
              // valid cached file completes the stream without emitting, so neither the copy nor
              // the preferences write happens.
              if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(md5)) {
                if (FileUtils.isValidateFile(md5, localPath)) {
                    emitter.onComplete();
                    return;
                } else {
                    File file = new File(localPath);
                    file.delete();
                }
            }

              L.i(TAG, "download client logo : " +url);
              // Integer.MIN_VALUE: 按原始尺寸下载
              File file = Glide.with(MobileApplication.getAppContext())
                      .load(url)
                      .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                      .get();

              if(file == null) {
                  emitter.onError(new Throwable("download from network error"));
                    emitter.onComplete();
                    return;
              }
              File dir = MobileApplication.getAppContext().getExternalFilesDir(CLIENT_DIR);
              String newName = key + ".jpg";
              File newFile = new File(dir, newName);
              boolean isSaveSuccess = FileUtils.copyFile(file, newFile);
              if(isSaveSuccess) {
                  boolean isValidate =  FileUtils.isValidateFile(md5, newFile.getAbsolutePath());
                  if(isValidate) {
                      L.i(TAG, "save to local " + newFile.getAbsolutePath());
                      UiConfigPreferences.getInstance().putString(key, newFile.getAbsolutePath());
                      emitter.onNext(newFile);
                  } else {
                      newFile.delete();
                      emitter.onError(new Throwable("download file isValidateFile"));
                  }
              } else {
                  emitter.onError(new Throwable("copy file error"));
              }
              emitter.onComplete();
          }).subscribeOn(Schedulers.io())
                  .observeOn(Schedulers.newThread())
                    .subscribe(new Observer<File>() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              public void onNext(File file) {
                    L.i(TAG, "download client logo success");
              }

              @Override
              public void onError(Throwable e) {
                    L.i(TAG, e.getMessage());
              }

              @Override
              public void onComplete() {

              }
          });
        }
    }

    /**
     * Deletes the CLIENT_DIR folder under the external files dir, where the images are saved.
     */
    public static void clearClientResource(Context context) {
        // getExternalFilesDir(null) plus CLIENT_DIR is the same folder the download code writes
        // to. The paths stored in UiConfigPreferences are not touched here.
        File dir = context.getExternalFilesDir(null);
        File clientDir = new File(dir, CLIENT_DIR);
        FileUtils.deleteFolder(clientDir);
    }
}
