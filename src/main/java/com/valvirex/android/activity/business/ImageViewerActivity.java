/*
 * Displays a swipeable pager of images passed in the launching intent as a list of ShareModel
 * items, starting at a given index, with the TYPE extra choosing local or network loading. Each
 * action first asks the adapter for the current page's bitmap through a reactive stream and
 * ignores a null result; the actions are save, share through WeChat, and the overflow menu. Saving
 * writes a JPEG into a DCIM subfolder on a background task and registers it with the media store.
 * Sharing builds a WeChat image message with a size-limited thumbnail. The overflow menu's delete
 * entry returns the first share and the incoming position to the caller.
 */
package com.valvirex.android.activity.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.log.L;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.adapter.ImageViewerAdapter;
import com.tencent.mm.sdk.platformtools.Util;
import com.valvirex.android.share.util.BitmapLoader;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.view.dialog.SelectSharePopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.jalrovik.common.widget.toast.ToastHelper;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * 本地图片类型,不需要网络请求.
     */
    public static final int TYPE_LOCAL = 0;

    /**
     * 网络图片.
     */
    public static final int TYPE_HTTP = 1;

    /**
     * 传递类型
     */
    public static final String TYPE = "ImageViewerActivity.TYPE";

    /**
     * 传递数据，数据类型为：List&lt;ShareModel&gt;
     */
    public static final String DATA = "ImageViewerActivity.DATA";
    /**
     * 传递的详情数据
     */
    public static final String VIEWSHAREMODEL = "viewerShareModel";
    /**
     * 传递的位置下标
     */
    public static final String POSITION = "position";
    /**
     * 传递一开始显示位置的下标
     */
    public static final String INDEX = "ImageViewerActivity.INDEX";

    private ViewPager imageViewer;

    private List<ShareModel> shares;

    private ImageViewerAdapter imageViewerAdapter;

    private ImageButton imageMore;
    /**
     * Bitmap of the page shown when the share button was pressed. The share sheet's buttons send
     * this stored image rather than loading one again.
     */
    private Bitmap mBitmap;

    /**
     * bottomSheetDialog holds save, delete and cancel. shareBottomSheetDialog holds the two WeChat
     * targets. Both are built once in onCreate.
     */
    private BottomSheetDialog bottomSheetDialog, shareBottomSheetDialog;
    /**
     * Taken from the POSITION extra and only echoed back in the delete result; it does not choose
     * the page shown.
     */
    private int position;
    private ImageButton imageShre;
    private View bottomBar;

    /**
     * 用于点击时隐藏界面
     */
    private Handler handler = new Handler();
    /**
     * Each run flips its own visible flag: the first tap hides the action bar, the next shows it
     * again. Both branches leave the bottom bar gone.
     */
    private Runnable hideTask = new Runnable() {
        private boolean visible = true;

        @Override
        public void run() {
            if (visible) {
                visible = false;
                getSupportActionBar().hide();
                bottomBar.setVisibility(View.GONE);
            } else {
                visible = true;
                getSupportActionBar().show();
                bottomBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Passed to the adapter so that a tap on any photo runs the toggle.
     */
    PhotoViewAttacher.OnViewTapListener hideClickListener = (view, x, y) -> hide();

    /**
     * Counts as installed only when the app is present and also reports API support; either check
     * failing returns false.
     */
    private static boolean isWXAppInstalled(IWXAPI api) {
        if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI())
            return false;
        return true;
    }

    /**
     * Same status-bar handling as the feedback screen: light icons on white from API 23, explicit
     * bar-background drawing on API 21 and 22.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void beforeSetContentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.WHITE));// corresponding to M
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));// corresponding to L
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeSetContentView();
        setContentView(R.layout.activity_image_viewer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        imageMore = (ImageButton) findViewById(R.id.image_more);
        imageShre = (ImageButton) findViewById(R.id.image_share);
        // Must follow setSupportActionBar, because enableHomeButton reads getSupportActionBar and
        // does nothing while it is null.
        enableHomeButton(true);
        initBottomDialog();
        initShareBottomSheetDialog();

        imageViewer = (ViewPager) findViewById(R.id.image_viewer);
        View shareCall = findViewById(R.id.share);
        imageShre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is read at press time. The bitmap arrives asynchronously and is stored
                // in mBitmap before the sheet opens, so both share targets send this image.
                final int index = imageViewer.getCurrentItem();
                imageViewerAdapter.loadBitmap(index).subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        if (bitmap == null) return;
                        mBitmap = bitmap;
                        if (shareBottomSheetDialog != null) shareBottomSheetDialog.show();
                    }
                });
            }
        });
        imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.show();
                }
            }
        });

        shareCall.setOnClickListener(new View.OnClickListener() {
            // Built once per listener and reused. Its buttons read index, which the outer onClick
            // sets to the current page just before showing the popup.
            private SelectSharePopupWindow popup = new SelectSharePopupWindow(ImageViewerActivity.this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeShareDialog();

                            imageViewerAdapter.loadBitmap(index).subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    if (bitmap == null) return;

                                    // The tapped button's id decides the target: the friend button
                                    // passes false, the circle button passes true, and any other
                                    // id sends nothing.
                                    if (v.getId() == R.id.button_select_friend) {
                                        sendImageToWebchat(bitmap, false);
                                    } else if (v.getId() == R.id.button_select_circle) {
                                        sendImageToWebchat(bitmap, true);
                                    }
                                }
                            });
                        }

                        private void closeShareDialog() {
                            popup.dismiss();
                        }
                    });

            private int index;

            @Override
            public void onClick(View v) {
                index = imageViewer.getCurrentItem();
                float density = getResources().getDisplayMetrics().density;
                // Shifts the popup left by the anchor's width and up by its height plus 210 times
                // the density. For example, at density 3 with a 48-pixel-tall anchor, the y offset
                // is -48 - 630 = -678.
                popup.showAsDropDown(v, -v.getWidth(), -v.getHeight() - (int)density * 210);
            }
        });

        findViewById(R.id.save_local).setOnClickListener(view -> saveToLocalPicture());

        bottomBar = findViewById(R.id.buttonBar);
        // Hidden from the start, and the tap toggle also keeps it hidden.
        bottomBar.setVisibility(View.GONE);

        Intent intent = getIntent();
        // TYPE_LOCAL is the default when the extra is absent; the adapter receives the type along
        // with the tap listener.
        int type = intent.getIntExtra(ImageViewerActivity.TYPE, TYPE_LOCAL);
        imageViewerAdapter = new ImageViewerAdapter(this, type, hideClickListener);
        imageViewer.setAdapter(imageViewerAdapter);

        // 获取图片数据源
        shares = intent.getParcelableArrayListExtra(ImageViewerActivity.DATA);
        // POSITION is kept for the delete result, while INDEX picks the first page shown. Both
        // default to 0.
        position = intent.getIntExtra(ImageViewerActivity.POSITION, 0);
        int index = intent.getIntExtra(ImageViewerActivity.INDEX, 0);

        // The data and the change notice come before setCurrentItem, because ViewPager ignores a
        // target page while its adapter reports no items.
        imageViewerAdapter.setShares(shares);
        imageViewerAdapter.notifyDataSetChanged();
        imageViewer.setCurrentItem(index);
    }

    private void hide() {
        // Posting defers the toggle to the main thread's queue instead of running it inside the
        // tap callback.
        handler.post(hideTask);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled. Returning false leaves every other item unhandled here.
        boolean homeSelected = item.getItemId() == android.R.id.home;
        if (homeSelected) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Enables or disables the home icon as the Up button.
     */
    protected void enableHomeButton(boolean enable) {
        // Null when no action bar has been set, in which case the call changes nothing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enable);
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    /**
     * @param orientationType false 发送给朋友 true 为分享到朋友圈
     */
    private void sendImageToWebchat(final Bitmap bm, final boolean orientationType) {
        final Context context = getApplicationContext();

        // The app is registered under the same id used to create the API, before the install check
        // and any request.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // A missing or unsupported WeChat app ends here with a toast, before any message or
        // thumbnail is built.
        if (!isWXAppInstalled(api)) {
            ToastHelper.showToast(context, getResources().getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
            return;
        }

        BitmapLoader loader = BitmapLoader.getInstance();
        // The listener clears itself on its first result, so it reacts to one share outcome at
        // most.
        loader.setShareResultListener(ok -> loader.setShareResultListener(null));

        WXImageObject imageObject = new WXImageObject(bm);
        WXMediaMessage meia = new WXMediaMessage();
        meia.mediaObject = imageObject;
        meia.title = getString(R.string.share_title);

        // 设置缩略图
        byte[] thumData = Util.bmpToByteArray(bm, false);
        // An encoded thumbnail over 32000 bytes is redrawn once at half width and half height,
        // e.g. 1200x800 becomes 600x400, a quarter of the pixels, and then encoded again.
        if (thumData.length > 32000) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            Bitmap thumBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            thumData = Util.bmpToByteArray(thumBitmap, true);
        }
        meia.thumbData = thumData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current epoch milliseconds after "img" give each request its own transaction tag.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = meia;
        // The flag picks between two scene codes: per the parameter description, false sends to a
        // friend and true shares to the moments feed.
        req.scene = orientationType ? 0x1 : 0x0;
        api.sendReq(req);
    }

    /**
     * Reuses a delete-item layout, revealing its rename row and relabelling it as save to album.
     */
    private void initBottomDialog() {
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        View view = View.inflate(this, R.layout.dialog_delete_item, null);
        view.findViewById(R.id.linear_rename).setVisibility(View.VISIBLE);
        TextView renameTv = (TextView) view.findViewById(R.id.tv_rename);
        renameTv.setText("保存到相册");

        bottomSheetDialog.setContentView(view);
        view.findViewById(R.id.tv_rename).setOnClickListener(view1 -> {
            saveToLocalPicture();
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            // Returns shares.get(0) and the launch POSITION as RESULT_OK extras, then finishes.
            // With no shares it only dismisses the sheet.
            if (shares != null && shares.size() > 0) {
                Intent data = new Intent();
                Bundle mbundle = new Bundle();
                mbundle.putParcelable(VIEWSHAREMODEL, shares.get(0));
                mbundle.putInt(POSITION, position);
                data.putExtras(mbundle);
                setResult(RESULT_OK, data);
                finish();
            }

            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
        });
    }

    private void initShareBottomSheetDialog() {
        shareBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetTransparentDialog);
        shareBottomSheetDialog.setCanceledOnTouchOutside(true);

        // Reuses a share layout, hiding its operation row and company-share entry; the two WeChat
        // targets and cancel are the entries wired below.
        View view = View.inflate(this, R.layout.pop_video_share_edit, null);
        view.findViewById(R.id.rela_operate).setVisibility(View.GONE);
        view.findViewById(R.id.ll_share_company).setVisibility(View.GONE);

        shareBottomSheetDialog.setContentView(view);
        view.findViewById(R.id.ll_share_wechat).setOnClickListener(v -> {
            // Sends mBitmap, which the share button stored when it loaded the current page, then
            // closes the sheet.
            sendImageToWebchat(mBitmap, false);
            dissBottomDialog(true);
        });
        view.findViewById(R.id.ll_share_wechat_circle).setOnClickListener(v -> {
            sendImageToWebchat(mBitmap, true);
            dissBottomDialog(true);
        });
        view.findViewById(R.id.bt_cancle).setOnClickListener(v -> dissBottomDialog(true));
    }

    /**
     * Dismisses only when asked to and when the sheet is showing. Every caller here passes true.
     */
    private void dissBottomDialog(boolean dissmis) {
        if (dissmis && shareBottomSheetDialog != null && shareBottomSheetDialog.isShowing()) {
            shareBottomSheetDialog.dismiss();
        }
    }

    private void saveToLocalPicture() {
        // Without mounted external storage it shows the failure toast and loads no bitmap.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            final int index = imageViewer.getCurrentItem();
            imageViewerAdapter.loadBitmap(index).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(final Bitmap bitmap) throws Exception {
                    if (bitmap == null) return;

                    // File writing and media-store insertion run off the main thread, and
                    // onPostExecute shows the toast back on it.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            File source = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            File root = new File(source, "nemo");

                            if (!root.exists()) {
                                root.mkdir();
                            }
                            Date date = new Date();
                            // The name is formatted to the second, so two saves within the same
                            // second produce the same file name.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            String time = dateFormat.format(date);
                            String name = String.format("exports_%s.jpg", time);
                            File input = new File(root, name);

                            // try-with-resources closes the stream even when compress or the media
                            // calls throw. The JPEG quality is 80 out of 100.
                            try (OutputStream os = new FileOutputStream(input)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                                String result = input.getAbsolutePath();

                                // The file is both scanned and inserted into the media store. A
                                // null url from insertImage reports failure even though the file
                                // was already written.
                                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{result}, null, null);

                                String url = MediaStore.Images.Media.insertImage(getContentResolver(), result, name, "exported by nemo");

                                if (url == null)
                                    return null;

                                L.i(url);
                                return result;
                            } catch (IOException e) {
                                L.e("failed to save photo to local", e);
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(final String filepath) {
                            // A null path from either failure branch selects the failure text;
                            // otherwise the saved path is formatted into the success string.
                            String result = filepath == null ? getString(R.string.local_save_failed)
                                    : getString(R.string.local_saved, filepath);
                            ToastHelper.showToast(ImageViewerActivity.this, result, Toast.LENGTH_SHORT);
                        }
                    }.execute();
                }
            });
        } else {
            ToastHelper.showToast(this,
                    getString(R.string.local_save_failed),
                    Toast.LENGTH_SHORT);
        }
    }
}
