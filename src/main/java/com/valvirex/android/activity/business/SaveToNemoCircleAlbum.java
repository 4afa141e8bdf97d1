/*
 * Lets the user save a key event, passed in through the Intent, to an album, either shared or
 * saved only. The last choice is read from and written to LocalConfigPreference for the user id
 * from the Intent. Saving formats the event's start time and calls requestFavorites on the AIDL
 * service. The result arrives as a message that onSetFavoriteResult turns into a toast, and it
 * usually closes the page.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;

import api.service.IServiceAidl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveToNemoCircleAlbum extends BaseMobileActivity {

    /**
     * Intent extra key under which the KeyNemoEvent parcel is expected; without it the page closes
     * at once.
     */
    public static final String M_SHARE_DATA = "m_sharedata";

    private ImageView mEventThumbnail;
    private ImageLoader	mImageLoader = ImageLoader.getInstance();
    private ImageView mSelectShare;
    private ImageView mSelectSaveOnly;
    private Button mSaveButton;
    private KeyNemoEvent mKeyEvent;
    private LocalConfigPreference localConfigPreference;
    /**
     * True means share and false means save only; it decides the check images and is saved as the
     * recording mode on each save.
     */
    private Boolean mShareBoolean = true;
    private long m_userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveto_nemocircle_album);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        localConfigPreference = new LocalConfigPreference(this);

        // Falls back to -1 when the Intent has no user id. The id is set on the preference before
        // the recording mode is read and written below.
        m_userId = getIntent().getLongExtra("nemo_event_user_id", -1l);
        localConfigPreference.setUserId(m_userId);

        mKeyEvent = getIntent().getParcelableExtra(M_SHARE_DATA);
        // All later code uses mKeyEvent, so without an event the activity finishes and returns
        // before any view is set up.
        if (mKeyEvent == null) {
            finish();
            return;
        }

        mEventThumbnail = ((ImageView) findViewById(R.id.key_event_thumbnail));
        mSelectShare = findViewById(R.id.select_share);
        mSelectSaveOnly = findViewById(R.id.select_save_only);
        mSelectShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareBoolean = true;
                mSelectShare.setImageResource(R.drawable.icon_nemo_circle_select_mem_check);
                mSelectSaveOnly.setImageResource(R.drawable.icon_nemo_circle_select_mem_uncheck);
            }
        });
        mSelectSaveOnly =  findViewById(R.id.select_save_only);
        mSelectSaveOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareBoolean = false;
                mSelectShare.setImageResource(R.drawable.icon_nemo_circle_select_mem_uncheck);
                mSelectSaveOnly.setImageResource(R.drawable.icon_nemo_circle_select_mem_check);
            }
        });

        // The check images and mShareBoolean follow the saved mode. A mode matching neither
        // leaves the layout's images.
        if (localConfigPreference.getRecordingMode() == LocalConfigPreference.SaveRecodingMode.SHARE.getType()) {
            mShareBoolean = true;
            mSelectShare.setImageResource(R.drawable.icon_nemo_circle_select_mem_check);
            mSelectSaveOnly.setImageResource(R.drawable.icon_nemo_circle_select_mem_uncheck);
        } else if (localConfigPreference.getRecordingMode() == LocalConfigPreference.SaveRecodingMode.SAVE_ONLY.getType()) {
            mShareBoolean = false;
            mSelectShare.setImageResource(R.drawable.icon_nemo_circle_select_mem_uncheck);
            mSelectSaveOnly.setImageResource(R.drawable.icon_nemo_circle_select_mem_check);
        }

        mSaveButton = (Button)findViewById(R.id.share_circle_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start time is treated as milliseconds by Date, and Locale.US keeps the
                // formatted digits the same whatever the device language.
                String eventTime = new SimpleDateFormat(getString(R.string.vod_file_date_format), Locale.US)
                        .format(new Date(mKeyEvent.getStartTime()));
                SetFavorities(mKeyEvent, eventTime);
            }
        });

        // Without a thumbnail the placeholder is shown directly, which avoids building a URL from
        // a null value.
        if (mKeyEvent.getThumbnail() != null) {
            mImageLoader.loadImage(UrlManager.getInstance().getThumbnailHttpUrl(mKeyEvent.getThumbnail(), mKeyEvent.getFileId()), mEventThumbnail, R.drawable.bg_cell_state_small);
        } else {
            mEventThumbnail.setImageResource(R.drawable.bg_cell_state_small);
        }
    }

    /**
     * 保存事件到相册里
     */
    private void SetFavorities(KeyNemoEvent mSaveKeyEvent, String eventTime) {

        // The choice is saved before the remote call, so it is kept even if the request fails.
        localConfigPreference.setRecordingMode(mShareBoolean?LocalConfigPreference.SaveRecodingMode.SHARE.getType():LocalConfigPreference.SaveRecodingMode.SAVE_ONLY.getType());
        long eventId = mSaveKeyEvent.getId();
        long deviceId = mSaveKeyEvent.getDevice();
        try {
            getAIDLService().requestFavorites(deviceId, eventId, eventTime,
                    mShareBoolean);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAidl service) {
        super.onViewAndServiceReady(service);
    }

    private void onSetFavoriteResult(Message message) {
        // 200 shows the success toast and closes the page. 3900 and every other unlisted code show
        // the same already-shared toast and close it. 40001 leaves the page open with no toast.
        if (message.arg1 == 200 ) {
            ToastHelper.showToast(this, R.string.save_success_to_album);

            finish();
        } else if (message.arg1 == 3900) {
            ToastHelper.showToast(this, R.string.vod_already_shared);
            finish();
        } else if (message.arg1 == 40001) {
            // 40001 时不提示，页面保留
        } else {
            ToastHelper.showToast(this, R.string.vod_already_shared);
            finish();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Only this message code is handled here, and every message, including this one, is still
        // passed to the base class afterwards.
        if (msg.what == 4044) {
            onSetFavoriteResult(msg);
        }
        super.onMessage(msg);
    }


}
