/*
 * Shows the signed-in user's name, picture and a QR code built from their phone number. onCreate
 * sets up the status bar and views, fetches the encryption key, stores the text template and turns
 * the QR side from dp into pixels. When the base class reports that views and the service are
 * ready, loadUserInfo reads the login response over AIDL. It fills the number into the template,
 * encrypts it with the stored key and Base64-encodes it. The result goes into a URL whose scheme
 * comes from UrlManager, and that URL is drawn as a square bitmap of `dimension` pixels.
 */
package com.valvirex.android.activity.business.actions;

import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.utils.CryptUtil;
import android.utils.QRCodeUtil;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserProfile;
import com.google.zxing.WriterException;
import com.jalrovik.net.manager.UrlManager;

import api.service.IServiceAidl;

/**
 * 我的二维码
 */
public class UserProfileQRCodeActivity extends BaseMobileActivity {
    /**
     * Side of the QR bitmap in dp; onCreate multiplies it by the screen density to get pixels.
     */
    private QRCodeUtil qrcodeUtil = new QRCodeUtil();
    private int density;
    private int dimension= 230;
    private TextView mProfileName;
    private ImageView mProfilePicture;
    private ImageView mProfileQRCodePicture;
    private ImageLoader imageLoader;

    private byte[] encryptKey;
    private String encryptObj;
    private String qrcodeUrl;

    /**
     * setStatusBarColor needs API 21, so the whole method is marked for Lollipop and up.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 the light status bar flag turns the icons dark so they stay visible on
        // white. On older versions only the colour is set; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be on for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            //5.0以上系统
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }

        setContentView(R.layout.activity_user_profile_qrcode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mProfileName = (TextView) findViewById(R.id.user_profile_name);
        mProfilePicture = (ImageView) findViewById(R.id.user_profile_picture);
        mProfileQRCodePicture = (ImageView) findViewById(R.id.user_profile_qrcode);

        imageLoader = ImageLoader.getInstance();

        // The key is read once here and reused for every encryption in loadUserInfo.
        encryptKey = CryptUtil.getKey();
        // The %s is replaced by the cellphone number in loadUserInfo.
        encryptObj = "cellphone=%s";

        // The side is scaled by the full density. At 2.75 the QR side becomes 230 * 2.75 = 632
        // px, and at 3.0 it is 690 px.
        density = (int) getResources().getDisplayMetrics().density;
        dimension = (int) (dimension * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        // Loading is deferred to this callback because loadUserInfo reads everything through
        // getAIDLService().
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Without a service nothing is filled in, and the views keep their layout defaults.
        if (getAIDLService() != null) {
            LoginResponse response = null;
            try {
                response = getAIDLService().getLoginResponse();
            } catch (RemoteException e) {

            }
            // A RemoteException leaves response null, so name, picture and QR code all stay empty.
            if (response != null) {
                UserProfile userProfile = response.getUserProfile();
                mProfileName.setText(userProfile.getDisplayName());
                if (userProfile.getProfilePicture() != null) {
                    imageLoader.loadImage(userProfile.getProfilePicture(), mProfilePicture, 0);
                }
                // encryptObj is overwritten with the formatted text, so the template is consumed
                // on this first pass.
                encryptObj = String.format(encryptObj, userProfile.getCellPhone());
                try {
                    // The bytes use the platform default charset. NO_WRAP keeps the Base64 text on
                    // one line so it can sit inside the URL.
                    String encryptMsg = Base64.encodeToString(CryptUtil.encrypt(encryptKey, encryptObj.getBytes()), Base64.NO_WRAP);
                    qrcodeUrl = UrlManager.getScheme() + "://www.qrcode-app.example/app?obj=%s";
                    qrcodeUrl = String.format(qrcodeUrl, encryptMsg);
                } catch (Exception e) {
                    // On failure qrcodeUrl keeps its earlier value, which is null on the first
                    // pass.
                    L.e("QR encrypt error", e);
                }

                try {
                    // The bitmap is `dimension` pixels square. A WriterException is swallowed, so
                    // the QR image stays empty.
                    mProfileQRCodePicture.setImageBitmap(qrcodeUtil.encodeString(qrcodeUrl, dimension));
                } catch (WriterException e) {

                }
            }
        }
    }

}
