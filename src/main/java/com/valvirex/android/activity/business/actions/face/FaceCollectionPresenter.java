/*
 * Holds the face-photo logic behind the activity. takePhoto asks the view for a picture, then in
 * the callback deletes the previous capture, releases the camera, decodes, mirrors and rotates the
 * JPEG, saves it under a random name and shows it for review. uploadPhoto reads that saved file,
 * collects the user's identity through the remote service and preferences, and posts it. A success
 * stores the returned URL and switches the view to the my-photo layout. photoFile and photoName
 * carry the latest capture from takePhoto to uploadPhoto, so a photo must be taken before upload.
 */
package com.valvirex.android.activity.business.actions.face;

import api.service.IServiceAidl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.log.L;
import android.os.RemoteException;

import com.valvirex.android.R;
import com.valvirex.android.manager.AccountManager;
import com.valvirex.android.net.bean.FaceImageInfo;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.json.JsonHelper;
import com.google.gson.JsonObject;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.util.file.FileManager;
import com.jalrovik.util.file.FileUtils;
import com.jalrovik.util.image.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Response;

import retrofit2.HttpException;

public class FaceCollectionPresenter implements FaceCollectionContract.Presenter {
    private static final String TAG = "FaceCollectionPresenter";
    /**
     * The application context is kept, so holding it doesn't keep the activity alive.
     */
    private Context context;
    private FaceCollectionContract.View view;
    /**
     * The latest saved capture; uploadPhoto reads its bytes.
     */
    private File photoFile;
    /**
     * Null until the first capture; afterwards it is used to delete the previous file before a new
     * one is written.
     */
    private String photoName;
    /**
     * Set by setAIDL; uploadPhoto reads the login response through it.
     */
    private IServiceAidl aidl;
    private boolean isStarted = false;
    public FaceCollectionPresenter(Context context,FaceCollectionContract.View view){
        this.view = view;
        this.context = context.getApplicationContext();
    }

    @Override
    public void setAIDL(IServiceAidl aidl) {
        this.aidl = aidl;
    }

    @Override
    public void start() {
        L.i(TAG, "presenter start");
        // Marks the presenter started and lets the view pick its first layout.
        isStarted = true;
        view.showLayout();
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void takePhoto() {
        L.i(TAG, "take photo!");
        view.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Deletes the previous capture, so only the latest photo stays in the face-photo
                // directory.
                if (photoName != null){
                    photoFile = new File(FileManager.getFaceInfoPhotoDir(context), photoName);
                    if (photoFile.exists()){
                        photoFile.delete();
                    }
                }

                // A fresh UUID for each shot gives each capture its own path.
                photoName = UUID.randomUUID().toString();
                photoFile = new File(FileManager.getFaceInfoPhotoDir(context), photoName);

                try {
                    if (!photoFile.exists()){
                        photoFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                L.i(TAG, "take photo: call back");

                // Releases the camera right after the shot. Shooting again needs retakePhoto,
                // whose initCamera call opens a new camera.
                view.stopPreviewPicture();

                final Bitmap orBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                L.i(TAG, "take photo: start rotate");
                // The saved file holds the mirrored bitmap rotated by 270 degrees, not the raw
                // JPEG bytes from the camera.
                Bitmap bitmap = BitmapUtil.mirrorAndRotate(orBitmap, 270);

                L.i(TAG, "take photo: end rotate");
                BitmapUtil.saveToFile(bitmap, photoFile);

                L.i(TAG, "take photo: save to file");

                view.showUploadPhotoLayout(photoFile.getAbsolutePath());

                L.i(TAG, "take photo: handle complete photo");
                // The decoded original is recycled once the transformed bitmap has been saved.
                orBitmap.recycle();
            }
        });
    }

    @Override
    public void retakePhoto() {
        // Shows the capture layout first, then opens the camera again (it was released after the
        // last shot) and starts the preview.
        view.showTakePhotoLayout();
        view.initCamera();
        view.startPreviewPicture();
    }

    @Override
    public void uploadPhoto() {
        // Reads the whole saved photo into memory before the progress dialog appears.
        byte[] file2byte = FileUtils.File2byte(photoFile.getAbsolutePath());

        view.showUploadHint("", context.getString(R.string.face_image_upload_hint_message));

        LoginResponse lastLoginResponse;
        try {
            // Login data comes over the remote service. A RemoteException skips the upload and
            // goes straight to the failure hint.
            lastLoginResponse = aidl.getLoginResponse();
            FaceImageInfo faceImageInfo = new FaceImageInfo();
            long userId = lastLoginResponse.getUserProfile().getId();
            // The enterprise id and name are stored per user, so they are looked up by the
            // logged-in user's id.
            faceImageInfo.setEnterpriseId(ContactStatePreferences.getInstance().getEnterpriseId(userId));
            faceImageInfo.setEnterpriseName(ContactStatePreferences.getInstance().getEnterpriseName(userId));
            faceImageInfo.setUserId(String.valueOf(userId));
            faceImageInfo.setUserName(lastLoginResponse.getUserProfile().getDisplayName());

            AccountManager.getInstance().uploadFaceImage(faceImageInfo, file2byte, new DefaultHttpObserver<Response>("uploadFaceImage") {
                @Override
                public void onNext(Response responseBody, boolean fromFailOverInterceptor) {
                    super.onNext(responseBody, fromFailOverInterceptor);

                    String url = null;
                    try {
                        // The response body must be JSON with a url field. An IOException while
                        // reading it hides the dialog, shows the failure hint and stops there.
                        JsonObject jsonObject = JsonHelper.fromJson(responseBody.body().string(),JsonObject.class);
                        url = jsonObject.get("url").getAsString();
                    } catch (IOException e) {
                        e.printStackTrace();
                        view.hideUploadHint();
                        view.showUploadFailureHint();
                        return;
                    }
                    // The new URL is saved to preferences, and the view switches to the my-photo
                    // layout, which also updates the activity's stored URL.
                    UserConfigPreferences.getInstance().setFaceImageUrl(url);
                    view.hideUploadHint();
                    view.showUploadSuccessHint();
                    view.showMyPhotoLayout(url);
                }

                @Override
                public void onHttpError(HttpException httpException, String url, boolean fromFailOverInterceptor) {
                    super.onHttpError(httpException, url, fromFailOverInterceptor);
                    // An HTTP error status ends the upload with the same hide-and-failure hint as
                    // a read error.
                    view.hideUploadHint();
                    view.showUploadFailureHint();
                }

                @Override
                public void onException(Throwable throwable) {
                    super.onException(throwable);
                    // Any other failure in the request is reported to the user the same way.
                    view.hideUploadHint();
                    view.showUploadFailureHint();
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            view.hideUploadHint();
            view.showUploadFailureHint();
        }
    }

}
