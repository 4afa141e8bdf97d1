/*
 * Writes a Bitmap as a quality-100 JPEG into the public DCIM directory and reports the outcome to
 * the attached LocalSaveView. attachView must run before saveBitmap, because every result path
 * calls the view.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valvirex.android.mvp.view.LocalSaveView;
import com.jalrovik.app.base.MvpView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class LocalSavePresenter extends ActivityPresenter {

    private LocalSaveView view;

    public LocalSavePresenter(Context context) {
        super(context);
    }

    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        view = (LocalSaveView) viewRef.get();
    }

    @Override
    protected void release() {

    }

    public void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            view.onLocalSave(false, null);
            return;
        }

        File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Naming by the current millisecond gives each save its own file unless two saves fall in
        // the same millisecond.
        File file = new File(picturesDirectory, "jalrovik" + System.currentTimeMillis() + ".jpg");
        String path = file.getAbsolutePath();
        try (OutputStream fos = new FileOutputStream(file)) {
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // The path is passed only when compress reports success; a failed compress or any
            // thrown exception reports false with a null path.
            view.onLocalSave(saved, saved ? path : null);
        } catch (Exception e) {
            e.printStackTrace();
            view.onLocalSave(false, null);
        }
    }
}
