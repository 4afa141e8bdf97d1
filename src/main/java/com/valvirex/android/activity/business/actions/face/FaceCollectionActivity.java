/*
 * Runs the face-photo screen, which shows one of three layouts: live front-camera capture, review
 * of a photo just taken with an upload button, or the stored face image loaded from its URL.
 * onCreate builds the presenter, reads the stored URL from the launching intent and wires the
 * buttons, then calls presenter.start(), which calls showLayout back to pick the first layout.
 * Camera permission is requested at runtime before any camera work. The Camera object, the
 * isCameraInit, isInPreview and isTakedPhoto flags and the progress dialog are shared by the click
 * handlers, surface callbacks and lifecycle methods. The presenter drives capture and upload by
 * calling takePicture, stopPreviewPicture and the show methods back on this activity.
 */
package com.valvirex.android.activity.business.actions.face;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.utils.NemoAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

import api.service.IServiceAidl;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 人像采集.
 */
public class FaceCollectionActivity extends BaseMobileActivity implements FaceCollectionContract.View {
    private static final String TAG = "FaceCollectionActivity";
    private SurfaceView previewSv;
    /**
     * Open from initCamera until stopPreviewPicture releases it and sets it to null; every camera
     * call here first checks for null.
     */
    private Camera camera;

    private RelativeLayout takePhotoLayout;
    private ImageView takePhotoCloseIv;

    private RelativeLayout uploadPhotoLayout;
    private ImageView uploadPhotoCloseIv;
    private ImageView uploadPhotoImageIv;

    private RelativeLayout myPhotoLayout;
    private ImageView myPhotoIv;
    private FaceCollectionContract.Presenter presenter;

    /**
     * Set by initCamera and not cleared in this class; the click handlers test it so that they
     * call initCamera themselves only the first time.
     */
    private boolean isCameraInit = false;
    /**
     * True once startPreviewPicture has started the preview; onStop tests it so that it stops only
     * a running preview.
     */
    private boolean isInPreview = false;
    /**
     * Shutter guard: while true, taps on the take-photo button return at once. The retake, upload
     * and close handlers reset it, and so does a failed autofocus.
     */
    private boolean isTakedPhoto = false;
    /**
     * Holds at most one progress dialog; showUploadHint dismisses the previous one before creating
     * another.
     */
    private ProgressDialog dialog;
    /**
     * Intent extra key; initData reads the same literal string.
     */
    public static final String KEY_FACE_IMAGE_URL="faceImageUrl";
    /**
     * Null or empty means no photo is stored yet, so showLayout opens the camera and the close
     * buttons finish the activity. Otherwise it is the URL shown in the my-photo layout, and
     * showMyPhotoLayout replaces it after an upload.
     */
    private String faceImageUrl;
    /**
     * Placeholder shown in place of the preview surface while the camera isn't showing, such as
     * before permission is granted or after it is denied.
     */
    private View surfaceBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face_info);

        // initData must create the presenter and initView must bind the views before
        // presenter.start(), because start calls showLayout, which uses both.
        initData();
        initView();

        presenter.start();
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl aidl) {
        super.onViewAndServiceReady(aidl);
        // Passes the remote service to the presenter, which needs it in uploadPhoto to read the
        // logged-in user. showLayout also passes it when it is already available.
        if(presenter != null){
            presenter.setAIDL(aidl);
        }
    }

    private void initData(){
        presenter = new FaceCollectionPresenter(this,this);

        Intent intent = getIntent();
        // Yields null when the caller set no extra; the StringUtils.isEmpty checks treat that the
        // same as an empty string.
        faceImageUrl = intent.getStringExtra("faceImageUrl");
    }

    /**
     * Swaps the placeholder in for the preview surface; used when camera permission is denied.
     */
    private void showPreviewBg(){
        surfaceBg.setVisibility(View.VISIBLE);
        previewSv.setVisibility(View.GONE);
    }

    /**
     * Swaps the preview surface in for the placeholder, before a preview is started on it.
     */
    private void showPreviewSv(){
        surfaceBg.setVisibility(View.GONE);
        previewSv.setVisibility(View.VISIBLE);
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        takePhotoCloseIv = (ImageView) findViewById(R.id.take_photo_close_iv);
        takePhotoLayout = (RelativeLayout) findViewById(R.id.take_photo_layout);

        uploadPhotoLayout = (RelativeLayout) findViewById(R.id.upload_photo_layout);
        uploadPhotoCloseIv = (ImageView) findViewById(R.id.upload_photo_close_iv);
        uploadPhotoImageIv = (ImageView) findViewById(R.id.upload_photo_image);

        myPhotoLayout = (RelativeLayout) findViewById(R.id.my_photo_layout);
        myPhotoIv = (ImageView) findViewById(R.id.my_photo_iv);

        previewSv = (SurfaceView) findViewById(R.id.preview_sv);
        surfaceBg = findViewById(R.id.surface_bg);

        int width = getResources().getDisplayMetrics().widthPixels;
        // Multiplying before dividing keeps the integer math exact enough: a width of 1080 gives
        // 1080*16/9 = 1920, and 720 gives 1280. Computing 16/9 first would give 1.
        int height = width * 16/9;

        L.i(TAG, "init width:" + width +", height:" + height);
        // One params object sizes both the preview and the review image, so the photo under review
        // fills the same 9:16 box as the live preview.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        previewSv.setLayoutParams(layoutParams);
        uploadPhotoImageIv.setLayoutParams(layoutParams);

        findViewById(R.id.retake_photo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxPermissions rxPermissions = new RxPermissions(FaceCollectionActivity.this);
                // Permission is asked on every tap. If granted, the camera is opened only the
                // first time, the shutter guard is cleared and the surface is shown.
                // presenter.retakePhoto then shows the capture layout, runs initCamera again and
                // starts the preview. If denied, the placeholder stays and a hint dialog appears.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(b -> {

                    if(b){
                        if (!isCameraInit) {
                            initCamera();
                        }
                        isTakedPhoto = false;
                        showPreviewSv();
                        presenter.retakePhoto();
                    }else {
                        showPreviewBg();
                        showNoPermissionHint();
                    }

                });

            }
        });

        findViewById(R.id.take_photo_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a shot is in progress.
                if (isTakedPhoto == true){
                    return;
                }
                L.i(TAG, "start take photo!");

                final RxPermissions rxPermissions = new RxPermissions(FaceCollectionActivity.this);
                // Read before the request, so a picture is taken only if permission was already
                // granted before this tap. When the request grants it just now, this tap only sets
                // up the camera and preview.
                final boolean hasCameraPermission = rxPermissions.isGranted(Manifest.permission.CAMERA);
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(
                        b -> {

                            if(b){
                                // On the first use the camera is set up and the guard stays false.
                                // Otherwise the guard is raised and blocks further taps until a
                                // retake, upload, close or failed focus resets it.
                                if (!isCameraInit) {
                                    initCamera();
                                    isTakedPhoto = false;
                                }else {
                                    isTakedPhoto = true;
                                }
                                showPreviewSv();
                                if(hasCameraPermission){
                                    presenter.takePhoto();
                                }
                            }else {
                                showPreviewBg();
                                showNoPermissionHint();
                            }
                        }
                );
            }
        });

        findViewById(R.id.upload_photo_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes from the review layout back to capture. It mirrors the retake handler,
                // except that presenter.retakePhoto runs only when permission was held before the
                // tap.
                RxPermissions rxPermissions = new RxPermissions(FaceCollectionActivity.this);
                final boolean hasCameraPermission = rxPermissions.isGranted(Manifest.permission.CAMERA);
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(
                        b -> {
                            if(b){
                                if (!isCameraInit) {
                                    initCamera();
                                }
                                isTakedPhoto = false;
                                showPreviewSv();
                                if(hasCameraPermission){
                                    presenter.retakePhoto();
                                }
                            }else {
                                showPreviewBg();
                                showNoPermissionHint();
                            }
                        }
                );

            }
        });

        findViewById(R.id.upload_photo_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the guard and hands off to the presenter, which reads the saved photo
                // file and uploads it.
                isTakedPhoto = false;
                presenter.uploadPhoto();
            }
        });

        takePhotoCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTakedPhoto = false;
                // Releases the camera before leaving the capture layout. With no stored photo the
                // activity closes; otherwise the stored photo is shown again.
                stopPreviewPicture();
                if(StringUtils.isEmpty(faceImageUrl)){
                    finish();
                }else{
                    showMyPhotoLayout(faceImageUrl);
                }
            }
        });
        uploadPhotoCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No camera release is needed here, because the presenter already stopped the
                // camera when the picture was taken.
                isTakedPhoto = false;
                if(StringUtils.isEmpty(faceImageUrl)){
                    finish();
                }else{
                    showMyPhotoLayout(faceImageUrl);
                }
            }
        });
    }

    private void showNoPermissionHint(){
        // Shows an alert with the camera-disabled text and one acknowledge button.
        NemoAlertDialog.newInstance(getSupportFragmentManager(),
                getResources().getString(R.string.camera_disabled), R.string.dialog_alert_Known);
    }

    @Override
    public void showLayout() {
        L.i(TAG, "show Layout");
        // With no stored photo, the capture layout appears at once with the placeholder over the
        // surface. Only after permission is granted is the service handed to the presenter, the
        // front camera opened and the preview started. A denial leaves the placeholder and shows
        // the hint.
        if (StringUtils.isEmpty(faceImageUrl)) {
            showTakePhotoLayout();
            previewSv.setVisibility(View.GONE);
            surfaceBg.setVisibility(View.VISIBLE);

            new RxPermissions(this).request(Manifest.permission.CAMERA)
                    .subscribe(b -> {

                        if(b){
                            if (getAIDLService() != null) {
                                presenter.setAIDL(getAIDLService());
                            }

                            initCamera();
                            showPreviewSv();
                            startPreviewPicture();
                        }else{
                            showNoPermissionHint();
                        }

                    });

        } else {
            showMyPhotoLayout(faceImageUrl);
        }
    }

    /**
     * Returns the index of the first front-facing camera. If none exists it falls back to 0, so a
     * device with only a back camera opens camera 0.
     */
    private static int findFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void initCamera() {
        isCameraInit = true;
        // Opens a camera only when none is held, so repeated calls reuse the open instance; after
        // stopPreviewPicture a new one is opened.
        if (camera == null) {
            camera = Camera.open(findFrontCameraId());
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = width * 16/9;

        L.i(TAG, "initCamera width = " + width + ", height = " + height);
        setCameraParams(camera, width, height);

        SurfaceHolder.Callback2 surfaceCallback = new SurfaceHolder.Callback2() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                L.i(TAG, "surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Stops any running preview before restarting it, so that the preview is bound
                // again to the surface in its new format and size.
                if(camera != null){
                    camera.stopPreview();
                    isInPreview = false;
                }

                startPreviewPicture();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                L.i(TAG, "surfaceDestroyed");
            }

            @Override
            public void surfaceRedrawNeeded(SurfaceHolder holder) {
            }
        };

        // Once registered, surfaceChanged restarts the preview each time the surface is created or
        // resized.
        previewSv.getHolder().addCallback(surfaceCallback);
    }

    @Override
    public void showTakePhotoLayout() {
        takePhotoLayout.setVisibility(View.VISIBLE);
        uploadPhotoLayout.setVisibility(View.GONE);
        myPhotoLayout.setVisibility(View.GONE);
        // Drops the stored-photo image so that the hidden view releases it.
        myPhotoIv.setImageDrawable(null);
    }

    @Override
    public void showMyPhotoLayout(String faceImageUrl) {
        // Remembers the URL so that the close buttons return to this photo, for example after a
        // fresh upload.
        this.faceImageUrl = faceImageUrl;
        takePhotoLayout.setVisibility(View.GONE);
        uploadPhotoLayout.setVisibility(View.GONE);
        myPhotoLayout.setVisibility(View.VISIBLE);
        myPhotoIv.setImageDrawable(null);
        // Clears the old image and cancels any pending Glide load on this view before starting the
        // new one.
        Glide.with(this).clear(myPhotoIv);
        L.i(TAG, "start loader image!");
        Glide.with(this).load(faceImageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                L.i(TAG, "loader onLoadFailed:" + (e != null ? e.getMessage() : e));
                // Returning false in both callbacks only logs the result; Glide still sets the
                // image or the error state itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                L.i(TAG, "loader success!!!");
                return false;
            }
        }).into(myPhotoIv);
    }

    @Override
    public void showUploadPhotoLayout(String takePhotoPath) {
        takePhotoLayout.setVisibility(View.GONE);
        uploadPhotoLayout.setVisibility(View.VISIBLE);
        myPhotoLayout.setVisibility(View.GONE);
        L.i(TAG, "upload image size, width:" + uploadPhotoImageIv.getWidth()+",height:" + uploadPhotoImageIv.getHeight());
        // Each capture is saved under a new random name, so this path-keyed load never shows a
        // cached earlier shot.
        Glide.with(this).load(takePhotoPath).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(uploadPhotoImageIv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the preview on return only when the capture layout is visible; the review and
        // my-photo layouts need no camera.
        if (takePhotoLayout != null && takePhotoLayout.getVisibility() == View.VISIBLE) {
            startPreviewPicture();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the preview but keeps the camera open, so onStart can restart it on the same
        // Camera object.
        if (isInPreview && camera != null) {
            camera.stopPreview();
            isInPreview = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera before the activity is torn down.
        stopPreviewPicture();
        super.onDestroy();
    }

    /**
     * start camera preview
     */
    @Override
    public void startPreviewPicture() {
        if (camera != null) {
            try {
                isInPreview = true;
                // Binds the preview to the surface and rotates the displayed frames 90 degrees for
                // the portrait layout before starting.
                camera.setPreviewDisplay(previewSv.getHolder());

                camera.setDisplayOrientation(90);

                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取屏幕的真实高度（包含虚拟按键），失败时返回0
     */
    private int getHasVirtualKey() {
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        int realHeight = 0;
        try {
            @SuppressWarnings("rawtypes")
            Class displayClass = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method mtd = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            // invoke fills realDisplayMetrics in place; the method's return value is not used.
            mtd.invoke(d, realDisplayMetrics);
            realHeight = realDisplayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realHeight;
    }


    /**
     * Chooses preview and picture sizes near the 9:16 target and sets both to the same size
     * when that size is supported for both, preferring the candidate with the smaller width. This
     * keeps the captured image matching the preview; otherwise each uses its own candidate.
     */
    private void setCameraParams(Camera camera, int width, int height) {
        L.i(TAG, "setCameraParams  width=" + width + "  height=" + height);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size picSize = getOptimalSize(pictureSizes, width, height);
        // getOptimalSize returns null only for an empty list; in that case the camera's current
        // picture size is kept.
        if (null == picSize) {
            L.i(TAG, "null == picSize");
            picSize = parameters.getPictureSize();
        }
        L.i(TAG, "setCameraParams picSize.width=" + picSize.width + "  picSize.height=" + picSize.height);
        // The preview candidate is chosen against the same 9:16 target. The branches below follow
        // the rule in the method comment.
        Camera.Size preSize = getOptimalSize(parameters.getSupportedPreviewSizes(), width, height);
        if (null != preSize) {
            L.i(TAG, "setCameraParams preSize.width=" + preSize.width + "  preSize.height=" + preSize.height);
            if (preSize.width <= picSize.width && pictureSizes.contains(preSize)) {
                parameters.setPreviewSize(preSize.width, preSize.height);
                parameters.setPictureSize(preSize.width, preSize.height);
            } else if (parameters.getSupportedPreviewSizes().contains(picSize)) {
                parameters.setPreviewSize(picSize.width, picSize.height);
                parameters.setPictureSize(picSize.width, picSize.height);
            } else {
                parameters.setPreviewSize(preSize.width, preSize.height);
                parameters.setPictureSize(picSize.width, picSize.height);
            }
        }
        int viewW = (int) (height * (1.0f * preSize.height / preSize.width));
        L.i(TAG, "viewW :" + viewW + ",viewH:" + height);
        // JPEG quality is on a 0 to 100 scale; this applies to pictures taken afterwards.
        parameters.setJpegQuality(70);
        // Continuous-picture focus is set only when the camera lists it as supported; otherwise
        // the current focus mode is kept.
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        parameters.set("orientation", "portrait");

        camera.cancelAutoFocus();
        camera.setDisplayOrientation(90);
        // None of the changes to parameters above take effect until this call applies them
        // together.
        camera.setParameters(parameters);
    }

    private static Camera.Size getOptimalSize(@NonNull List<Camera.Size> choices,
                                              int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        // The target is the long side over the short side, compared with camera sizes that are
        // stored landscape. For width 1080 and height 1920 the ratio is about 1.778: 1920x1080
        // matches with a height gap of 840, 1280x720 matches with a gap of 1200, and 1440x1080
        // (1.333) misses the 0.1 tolerance. The result is 1920x1080.
        double targetRatio = ((double) height) / width;

        Camera.Size optimalSize = null;
        double min_rate = Double.MAX_VALUE;

        double minDiff = Double.MAX_VALUE;

        for (Camera.Size s : choices) {
            double ratio = Math.abs(1.0 * s.width / s.height - targetRatio);
            if (ratio > ASPECT_TOLERANCE) continue;
            // A strict comparison keeps the first size when two tie.
            if (Math.abs(s.height - height) < min_rate) {
                min_rate = Math.abs(s.height - height);
                optimalSize = s;
            }
        }

        // If no size is within tolerance, the size with the closest height is taken regardless of
        // ratio, so the result is null only for an empty list.
        if (optimalSize == null) {
            for (Camera.Size size : choices) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void stopPreviewPicture() {
        // Stops the preview, clears any preview callback and releases the camera. Nulling the
        // field makes a second call do nothing, and it makes initCamera open a new camera.
        if (camera != null) {
            isInPreview = false;
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void takePicture(final Camera.PictureCallback pictureCallback) {
        // Called from the presenter's takePhoto; pictureCallback receives the JPEG bytes and runs
        // the save-and-review steps.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        List<Camera.Size> supportedPreviewSize = parameters
                .getSupportedPreviewSizes();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = width * 16/9;
        L.i(TAG, "initCamera width = " + width + ", height = " + height);
        Camera.Size size = getOptimalSize(supportedPreviewSize, width,
                height);
        if (size != null){
            parameters.setPreviewSize(size.width, size.height);
            L.i(TAG, "takePicture preview size:width=" + size.width + ", height:" + size.height);
        } else {
            parameters.setPreviewSize(1920, 1080);
            L.i(TAG, "takePicture preview size:width=1280, height:720");
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // The shot is taken only after focusing succeeds; if focusing fails, no picture is taken
        // and the shutter is enabled again so the user can retry.
        camera.autoFocus(((success, cam) -> {
            if (success) {
                cam.takePicture(null, null, pictureCallback);

            } else {
                isTakedPhoto = false;
            }
        }));
    }

    @Override
    public void showUploadHint(String title, String message) {
        // Dismisses a dialog that is still showing, so that only one is on screen.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        // The dialog can't be cancelled by the back key or an outside touch; it stays until
        // hideUploadHint runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(null);
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    public void hideUploadHint() {
        // Safe to call when no dialog was ever shown.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void showUploadSuccessHint() {
        ToastHelper.showToast(this, R.string.face_image_upload_hint_success, Toast.LENGTH_SHORT);
    }

    @Override
    public void showUploadFailureHint() {
        ToastHelper.showToast(this, R.string.face_image_upload_hint_failure, Toast.LENGTH_SHORT);
    }

}
