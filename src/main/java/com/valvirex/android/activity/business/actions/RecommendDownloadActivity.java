/*
 * Shows a QR code for the app download URL, together with share buttons for chat friends, the chat
 * circle and SMS. onCreate colours the status bar and chains two one-shot layout listeners. The
 * first records the share bar's measured height, and the second then grows the description panel
 * by that amount plus 10 dp. When the service is ready, the login profile is fetched and the URL
 * is encoded into a bitmap that is `dimension` pixels square.
 */
package com.valvirex.android.activity.business.actions;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.utils.QRCodeUtil;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.share.ShareUtils;
import com.google.zxing.WriterException;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.manager.UrlManager;
import api.service.IServiceAidl;

/**
 * Recommends downloading the app through a QR code and share actions.
 */
public class RecommendDownloadActivity extends BaseMobileActivity {
    /**
     * Kept to 23 characters, the log tag length limit on older Android releases.
     */
    private static final String TAG = "RecommendDownloadActivi";
    private QRCodeUtil qrcodeUtil = new QRCodeUtil();
    private ImageView mProfileQRCodePicture;
    /**
     * Given in dp, then multiplied by the display density in onCreate, e.g. 230 × 3 = 690 px.
     */
    private int dimension = 230; // 二维码尺寸大小
    /**
     * Measured on the share bar's first layout pass and then passed to setLayoutDescribeHeight.
     */
    private int shareLayoutHeight;
    private int density;
    private RelativeLayout layoutDescribe;
    private RelativeLayout layoutBottomShare;
    /**
     * These two flags make each layout listener act only once, since the listeners are never
     * removed and fire on every layout pass.
     */
    private boolean isShareCompletedDraw;
    private boolean isDescribeCompletedDraw;
    private ImageView imageBackClose;

    private UserProfile loginUser;

    /**
     * Needs Lollipop because setStatusBarColor is only available from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 需要在activity中设置沉浸状态栏
        int statusColor = Color.rgb(19, 21, 23);
        // Below M, the translucent flag is cleared and the draws-system-bar-backgrounds flag is
        // added so the colour set next actually shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(statusColor);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(statusColor);
        }
        setContentView(R.layout.activity_recommend_download);
        layoutDescribe = (RelativeLayout) findViewById(R.id.rela_describe);
        layoutBottomShare = (RelativeLayout) findViewById(R.id.rela_bottom_share);
        // The description panel's listener is registered only from here, so its height is always
        // computed after the share bar's height is known.
        layoutBottomShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isShareCompletedDraw) {
                    isShareCompletedDraw = true;
                    shareLayoutHeight = layoutBottomShare.getMeasuredHeight();
                    L.i(TAG, "shareLayoutHeight: " + shareLayoutHeight);
                    setLayoutDescribeHeight(shareLayoutHeight);
                }
            }
        });
        imageBackClose = (ImageView) findViewById(R.id.image_close);
        mProfileQRCodePicture = (ImageView) findViewById(R.id.user_profile_qrcode);
        // The cast truncates: density 1.5 becomes 1 and 2.75 becomes 2, so the QR code size is
        // scaled by the unrounded density instead.
        density = (int) getResources().getDisplayMetrics().density;
        // The dp size becomes pixels before the QR code is encoded at that size.
        dimension = Math.round(dimension * getResources().getDisplayMetrics().density);
        imageBackClose.setOnClickListener(v -> finish());
        findViewById(R.id.share_wx_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both chat shares send the same download URL; the boolean argument is false here
                // and true for the circle button.
                ShareUtils.shareWebpageToWeixin(RecommendDownloadActivity.this, R.drawable.ic_weixin_share, false, UrlManager.getInstance().getAppDownloadUrl(), getString(R.string.app_share_title), getString(R.string.app_share_to_friend_desc));
            }
        });

        findViewById(R.id.share_wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.shareWebpageToWeixin(RecommendDownloadActivity.this, R.drawable.ic_weixin_share, true, UrlManager.getInstance().getAppDownloadUrl(), getString(R.string.app_share_to_circle_desc), getString(R.string.app_share_title));
            }
        });

        findViewById(R.id.share_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download URL is appended directly to the message text, and the recipient is
                // left empty. If no app can handle SMS, the exception is printed and nothing else
                // happens.
                String content = getResources().getString(R.string.app_share_to_msg) + UrlManager.getInstance().getAppDownloadUrl();
                try {
                    ShareUtils.sendSms(RecommendDownloadActivity.this, "", content);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the panel height to 10 dp plus its own measured height plus the share bar height. For
     * example, with density 3, a 400 px panel and a 200 px bar, it becomes 30 + 400 + 200 = 630
     * px. The width of -1 is MATCH_PARENT, and the cast means the panel's parent must be a
     * FrameLayout.
     */
    private void setLayoutDescribeHeight(final int height) {

        layoutDescribe
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (!isDescribeCompletedDraw) {
                                    isDescribeCompletedDraw = true;
                                    final int describeHeight = layoutDescribe.getMeasuredHeight();
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutDescribe.getLayoutParams();
                                    layoutParams.width = -1;
                                    layoutParams.height = DensityUtil.dpToPx(10.0F) + describeHeight + height;
                                    layoutDescribe.setLayoutParams(layoutParams);
                                    L.i(TAG, "describeHeight: " + describeHeight);
                                }
                            }
                        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        try {
            // A failed profile fetch is ignored, and the QR code is still generated.
            loginUser = service.getMyProfile();
        } catch (RemoteException re) {

        }
        loadAppDownloadQrCode();
    }

    /**
     * If encoding throws WriterException, the error is logged and the image view stays empty.
     */
    private void loadAppDownloadQrCode() {
        Bitmap bitmap;

        try {
            bitmap = qrcodeUtil.encodeString(UrlManager.getInstance().getAppDownloadUrl(), dimension);
            mProfileQRCodePicture.setImageBitmap(bitmap);
        } catch (WriterException e) {
            L.e(TAG, e);
        }
    }

}
