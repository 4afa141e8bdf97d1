/*
 * Hosts a screen laid out from activity_record_videos. It styles the status bar white, wires a
 * back image to finish the activity, and reads three intent extras into fields. It returns null
 * from each MVP factory hook, so no view, presenter or model is supplied.
 */
package com.valvirex.android.activity.business.recording;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseActivity;
import com.valvirex.android.bean.FolderTypeInfo;
import com.valvirex.android.rest.model.UserDevice;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;

public class RecordVideosActivity extends JalrovikBaseActivity {

    /**
     * Intent keys read in initView. The name and folder type are strings, while the
     * FLAG_INTENT_JALROVIK_DEVICES extra is cast to FolderTypeInfo, so any other Serializable
     * stored there throws ClassCastException.
     */
    public static final String FLAG_INTENT_XYLINKNAME = "flag_intent_jalrovikName";
    public static final String FLAG_INTENT_JALROVIK_DEVICES = "flag_intent_devices";
    public static final String FLAG_INTENT_FOLDERTYPE = "flag_intent_folderType";

    private String jalrovikName;
    private String folderType;
    private UserDevice userDevice;
    private FolderTypeInfo mFolderTypeInfo;
    private ImageView imageBackClose;
    private TextView tvCenterTitle;
    private TextView tvRightTitle;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_record_videos;
    }

    @Override
    public MvpView createView() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void beforeSetContentView() {
        // Pan mode shifts the window for the soft keyboard instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The light-status-bar flag gives dark icons on the white bar and exists only from API 23.
        // Older versions instead clear translucency and enable system bar background drawing so
        // the white color applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.WHITE));
        }
    }

    @Override
    protected void initView() {
        imageBackClose = (ImageView)findViewById(R.id.image_back_close);
        tvCenterTitle = (TextView)findViewById(R.id.tv_centet_title);

        imageBackClose.setOnClickListener((view) -> {
            finish();
        });

        // getStringExtra yields null for a missing key, so either string may be null.
        jalrovikName = getIntent().getStringExtra(FLAG_INTENT_XYLINKNAME);
        folderType = getIntent().getStringExtra(FLAG_INTENT_FOLDERTYPE);
        mFolderTypeInfo = (FolderTypeInfo)getIntent().getSerializableExtra(FLAG_INTENT_JALROVIK_DEVICES);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void release() {

    }
}
