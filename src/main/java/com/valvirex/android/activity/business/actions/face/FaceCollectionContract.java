/*
 * Pairs the face-photo screen's presenter with its view. The Presenter receives the user's capture
 * and upload actions along with the remote service handle, and the View exposes the layouts,
 * camera control and upload feedback that the presenter drives.
 */
package com.valvirex.android.activity.business.actions.face;

import android.hardware.Camera;

import com.valvirex.android.activity.base.BasePresenter;
import com.valvirex.android.activity.base.BaseMarker;

import api.service.IServiceAidl;

public interface FaceCollectionContract {

    /**
     * The activity calls retakePhoto, takePhoto and uploadPhoto from its buttons. setAIDL must
     * have run before uploadPhoto, which reads login data through that service.
     */
    interface Presenter extends BasePresenter{
        void retakePhoto();

        void takePhoto();

        void uploadPhoto();

        void setAIDL(IServiceAidl aidl);

        boolean isStarted();
    }

    /**
     * Implemented by the activity and called back by the presenter.
     */
    interface View extends BaseMarker{
        /**
         * InitCamera.
         */
        void initCamera();
        /**
         * 根据是否已有人像照片显示对应的布局
         */
        void showLayout();

        /**
         * 显示拍照布局
         */
        void showTakePhotoLayout();

        /**
         * 显示个人照片布局
         */
        void showMyPhotoLayout(String faceImageUrl);

        /**
         * 显示上传照片布局
         */
        void showUploadPhotoLayout(String takePhotoPath);

        /**
         * 开始预览照相
         */
        void startPreviewPicture();

        /**
         * 停掉预览照相
         */
        void stopPreviewPicture();

        /**
         * 开始照相 callback中拿到照片的数据 data
         */
        void takePicture(Camera.PictureCallback pictureCallback);

        /**
         * 照片上传提示
         */
        void showUploadHint(String title, String message);

        /**
         * 照片上传隐藏提示
         */
        void hideUploadHint();

        /**
         * 上传成功提示
         */
        void showUploadSuccessHint();

        /**
         * 上传失败提示
         */
        void showUploadFailureHint();
    }
}
