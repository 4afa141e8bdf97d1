/*
 * Shows and edits the circle of one device: its name and number, its avatar, its manager and a
 * grid of member users and devices. onCreate reads the device id and device from the intent and
 * wires the click handlers. Once the service is bound, onViewAndServiceReady loads the login
 * profile, circle id, config and device, sets isMyDevice, and starts LoadCirclesMemeberTask, which
 * rebuilds the member list off the main thread and fills the views in onPostExecute. Rename,
 * unbind, exit, member add or remove and avatar upload are all service calls whose replies arrive
 * later in onMessage, keyed by msg.what. onMessage then hides the loading dialog, shows a toast,
 * edits the shared list or reloads the circle.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.utils.ClipboardHelper;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.ChangeManagerActivity;
import com.valvirex.android.adapter.NemoCircleGridAdapter;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import android.utils.VersionUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.android.utils.RequestNemoUtils;
import com.valvirex.android.view.ExpandGridView;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.CallMode;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.util.file.FileUtils;
import com.jalrovik.util.image.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NemoCircleSettingActivity extends BaseMobileActivity implements NemoCircleGridAdapter.OnCircleActionListener {

    /**
     * Intent extra carrying the UserDevice parcelable read in onCreate.
     */
    public static final String KEY_DEVICE = "key_device";
    /**
     * Intent extra carrying the device id; it is also passed on to ChangeManagerActivity under the
     * same key.
     */
    public static final String KEY_DEVICE_ID = "key_device_id";

    public static final int RESULT_CODE = 1;

    private ExpandGridView gridview;
    private long circleId; // 后面有些接口需要circleId，这里存一下

    private long deviceId;
    private UserDevice mDevice;
    private String title;
    private String nemoNumber;

    private ScrollView parentScrollView;
    private TextView nemoCircleTitle, nemoCircleNumber, optButtonText;
    private RelativeLayout optButton, changeManagerLayout;
    private ImageView mEditorImageView;
    private ImageView nemoAdminPicImageView, nemoAvatarImageView,nemoAvatarBgImageView;
    private TextView nemoAdminNameTextView;

    private View avatarSet;
    private LoadCirclesMemeberTask mLoadTask; // 防止多次执行
    private NemoCircle nemoCircle;
    /**
     * True when the login user is the circle manager or a member whose privacy flag is set; set by
     * the load task and read by the member list, the add action and the manager picture click.
     */
    private boolean loginUserHasPrivacy;

    private RelativeLayout mNemoSettingLayout;
    private ImageView mNemoSettingRedtipImageView;

    /**
     * Unread advice for this device, or null; it decides the red dot and the extra parameters of
     * the setting page URL.
     */
    private NemoNettoolAdvice nemoNettoolAdvice;

    private NemoCircleGridAdapter adapter;
    private boolean removeMode = false;// 删除模式
    private ArrayList<NemoCircleCollModel> modelColls; // 数据源
    private NemoCircleCollModel modelCollManager; // 管理员
    /**
     * Entries picked for adding; addNewMembers sends them and message 4121 splices them into
     * modelColls and clears the list.
     */
    private ArrayList<NemoCircleCollModel> addedList = new ArrayList<>();
    /**
     * Member whose delete request is pending; it stays set until message 4123 reports the outcome,
     * and on success that exact object is removed from modelColls.
     */
    private NemoCircleCollModel toRemove = null;

    /**
     * Number of add replies still expected; each 4122 reply counts it down and the loading dialog
     * closes on the last one.
     */
    private int todoCount = 0;

    /**
     * Config of this device as returned by the service when the view and service become ready.
     */
    private Config mUserDeviceConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_circle_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setElevation(0);

        gridview = findViewById(R.id.gridview);
        parentScrollView = findViewById(R.id.parent_scrollview);
        nemoCircleTitle = findViewById(R.id.nemo_circle_name);
        nemoCircleNumber = findViewById(R.id.nemo_circle_number);
        optButton = findViewById(R.id.optButton_layout);
        mEditorImageView = findViewById(R.id.editor);
        optButtonText = findViewById(R.id.option_text);
        nemoAdminNameTextView = findViewById(R.id.nemo_admin_name);
        nemoAdminPicImageView = findViewById(R.id.nemo_admin_pic);
        nemoAvatarImageView = findViewById(R.id.nemo_avatar);
        nemoAvatarBgImageView = findViewById(R.id.bg_Operation_background_black);
        changeManagerLayout = findViewById(R.id.change_manager_layout);

        // Defaults to 0 when the extra is absent; every later service query uses this id.
        deviceId = getIntent().getLongExtra(KEY_DEVICE_ID, 0);
        // May be null here; onViewAndServiceReady replaces it with the copy held by the service.
        mDevice = (UserDevice) getIntent().getParcelableExtra(KEY_DEVICE);

        imageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = ImageLoader.getInstance();

        // The avatar is drawn early from the intent copy so the header is not blank while the
        // service binds.
        if(mDevice != null){
            setNemoAvatar(false);
        }
        // Observer mode is chosen when the device config grants observer permission, otherwise a
        // normal audio and video call is placed to the device number.
        findViewById(R.id.call_device).setOnClickListener(v -> {
            new MakeCallManager(this).call(mDevice.getNemoNumber(), mDevice.getConfig().isHasObserverPermission() ? CallMode.CallMode_Observer : CallMode.CallMode_AudioVideo);
        });

        modelColls = new ArrayList<>();
        adapter = new NemoCircleGridAdapter(this, modelColls);
        adapter.setListener(this);
        gridview.setAdapter(adapter);
        // A tap on an empty area of the grid leaves remove mode for every entry; returning true
        // reports the touch as handled.
        gridview.setOnTouchBlankPositionListener(() -> {
            removeMode = false;
            setRemoveMode();
            return true;
        });

        mNemoSettingLayout = findViewById(R.id.nemo_setting);
        mNemoSettingRedtipImageView = findViewById(R.id.nemo_setting_redtip);

        // Only the owner of the bound device may rename it, so taps by other members do nothing.
        findViewById(R.id.layout_nemo_name).setOnClickListener(v -> {
            if (isMyDevice){
                showInputDialog();
            }
        });

        optButton.setOnClickListener(v -> {
            // 如果是当前用户绑定的设备则解绑，否则退出圈子。
            if (isMyDevice){
                unbindDevice();
            }else{
                exitCircle();
            }
        });

        avatarSet = findViewById(R.id.nemo_set_avatar);
        avatarSet.setOnClickListener(v -> {
            L.i("select nemo avatar");
            // Storage permission must be granted before the camera or gallery picker is offered,
            // since the photo is written to external storage.
            PermissionUtils.requestExternalStoragePermission(this).subscribe(isGranted -> {
                if (isGranted) {
                    selectCapture();
                }
            });
        });

        mNemoSettingLayout.setOnClickListener(v -> {

            String currentAppVersion = VersionUtil.getVersionName(getApplicationContext());

            Intent intent = new Intent(this, WebPageActivity.class);
            // With unread advice, its id and type are added to the setting page URL; without it
            // both are empty strings. nemoCircle must already be loaded by the task, because its
            // device id is read here.
            intent.putExtra("webpageactivity.key.url", nemoNettoolAdvice != null ?
                    UrlManager.getInstance().getNemoConfigPageUrl(nemoCircle.getNemo().getId(), currentAppVersion, nemoNettoolAdvice.getId(), Integer.toString(nemoNettoolAdvice.getAdviceType())).toString() :
                    UrlManager.getInstance().getNemoConfigPageUrl(nemoCircle.getNemo().getId(), currentAppVersion, "", "").toString());
            intent.putExtra("webpageactivity.key.title", getString(R.string.device_detail_nemo_setting));

            // The advice is marked read and the red dot hidden before the page opens, so the dot
            // is gone on return.
            updateNemoNettoolAdvice2HasRead();
            startActivity(intent);
        });

        changeManagerLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChangeManagerActivity.class);
            intent.putExtra(KEY_DEVICE_ID, deviceId);
            startActivity(intent);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the gallery pick; the chosen image URI is sent on to be cropped.
        if (requestCode == 2) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    CommonUtils.cropJpegImage(this, uri, "type_gallery");
                }
            }
        } else if (requestCode == 1) {
            // Request code 1 with RESULT_OK reads the camera photo back from tempFile, which
            // fromCamera passed as the capture output.
            if (resultCode == RESULT_OK) {
                Uri uri = FileUtils.getFileUri(this, tempFile);
                // Without mounted storage, a temp file or a URI there is nothing to crop, so the
                // user gets a storage toast.
                if (!hasSdcard() || tempFile == null || uri == null) {
                    ToastHelper.showToast(this, R.string.sdcard_not_found);
                } else {

                    CommonUtils.cropJpegImage(this, uri, "type_camera");
                }
            }
        } else if (requestCode == 3) {
            // Request code 3 is handled as the crop result, whose bitmap arrives in the "data"
            // extra and is uploaded as bytes.
            if (data != null) {
                Bitmap photo = data.getParcelableExtra("data");
                if (photo != null) {
                    byte[] bytes = BitmapUtil.toByteArray(photo);
                    if (bytes != null) {
                        try {
                            // The loading dialog stays up until message 4076 reports the upload
                            // outcome; only a failed remote call closes it here.
                            popupDialog(R.string.uploading_nemo_avatar);

                            getAIDLService().uploadAvatar(deviceId, bytes);
                        } catch (RemoteException ignored) {
                            hideDialog();
                            ToastHelper.showToast(this, R.string.upload_picture_failure);
                        }
                    }
                }
            }
            // 删除拍照生成的临时文件
            if (tempFile != null) {
                // The temp photo is removed after any crop result, whether or not the upload
                // started.
                boolean isSuccess = tempFile.delete();
                if (!isSuccess) {
                    L.e("del file error");
                }
            }
        }
        // The base class still sees every result after the avatar handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void selectCapture() {

        // Each choice is encoded as "label::code", and PopupUpSelect hands back the numeric code:
        // 1 for camera, 2 for gallery.
        String[] items = {getResources().getString(R.string.from_camera) + "::" + "1", getResources().getString(R.string.from_local_gallery) + "::" + "2"};

        new PopupUpSelect(this, items, resultString -> {
            if (resultString == 1) {
                // Camera permission is requested on top of the storage permission already granted;
                // a SecurityException at launch becomes a long toast.
                PermissionUtils.requestCameraPermission(this).subscribe(isGranted -> {
                    if (isGranted) {
                        try{
                            fromCamera();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            ToastHelper.showToast(this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                        }
                    }
                });
            } else if (resultString == 2) {
                fromGallery();
            }
        }, null);
    }

    /**
     * The gallery result comes back with request code 2.
     */
    private void fromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * 拍照临时文件名
     */
    private static final String PHOTO_FILE_NAME = "temp_nemo_avatar_photo.jpg";
    /**
     * Photo file shared between fromCamera and the camera branch of onActivityResult; it is null
     * until a capture has been started.
     */
    private File tempFile;

    /**
     * 调用拍照功能
     */
    private void fromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            // A fixed name in the storage root is used; an old copy is deleted and a fresh empty
            // file created so the camera writes into a new file.
            tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
            if(tempFile.exists()) {
                L.i("delete temp file");
                tempFile.delete();
            }
            try {
                tempFile.createNewFile();
                Uri uri = FileUtils.getFileUri(this, tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Launched only after the file exists; on IOException no camera starts, and
                // without mounted storage the method does nothing at all.
                startActivityForResult(intent, 1);
            } catch (IOException e) {
                e.printStackTrace();
                L.e("create temp file io error");
            }
        }
    }

    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void unbindDevice(){

        // The unbind request is sent only after the user confirms; its outcome arrives as message
        // 4102.
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                () -> doUnBindDevice(),
                null,
                getString(R.string.dialog_alert_title), getString(R.string.unbind_device_prompt),
                R.string.sure, R.string.action_cancel);

    }

    private void doUnBindDevice() {
        try {
            popupDialog(R.string.loading);
            // The loading dialog is closed in the 4102 handler, or here when the remote call
            // throws.
            getAIDLService().unbindDevice(mDevice.getId());
        } catch (RemoteException ignored) {
            hideDialog();
        }
    }

    private void exitCircle() {

        // The prompt includes the circle title as currently shown; confirming leads to
        // doExitCircle, whose reply is message 4108.
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                () -> doExitCircle(),
                null,
                getString(R.string.dialog_alert_title), getString(R.string.exit_circle_prompt, nemoCircleTitle.getText()),
                R.string.sure, R.string.action_cancel);

    }

    private void doExitCircle() {

        try {
            popupDialog(R.string.loading);
            // The exit outcome arrives as message 4108, which closes the dialog and returns to the
            // main screen on success.
            getAIDLService().exitCircle(mDevice.getId());
        } catch (RemoteException ignored) {
            hideDialog();
        }
    }

    private void updateUserDeviceConfig(Config config){
        try {
            // A RemoteException is swallowed, so the caller gets no sign that the config was not
            // saved.
            getAIDLService().saveConfig(config);
        } catch (RemoteException ignored) {

        }
    }

    /**
     * Kept in a field so the confirm callback can dismiss the dialog it belongs to.
     */
    private DialogFragment inputDialog;
    private void showInputDialog() {

        // An empty name keeps the dialog open with a hint toast; a non-empty one closes it, shows
        // loading and sends the rename, whose reply is message 4105.
        inputDialog =  NemoInputDialog.newInstance(getSupportFragmentManager(), name -> {
            if (TextUtils.isEmpty(name)) {
                ToastHelper.showToast(this, R.string.prompt_apply_for_new_nemo_name);
            } else {
                popupDialog(R.string.loading);
                inputDialog.dismiss();
                try{
                    getAIDLService().updateNemoName(name, mDevice.getId());
                } catch (RemoteException ignored) {

                }
            }
        }, mDevice.getDisplayName(), R.string.prompt_apply_for_nemo_name,
        R.string.prompt_apply_for_new_nemo_name, 1, 20);

    }

    /**
     * The flag is applied to every entry, the action item included, and the whole list is handed
     * back to the adapter to redraw.
     */
    private void setRemoveMode() {
        for (NemoCircleCollModel model : modelColls) {
            model.setActionRemoveMode(removeMode);
        }
        adapter.setMembers(modelColls);
    }

    /**
     * Filled in onViewAndServiceReady; the ownership, manager and privacy checks all compare
     * against its id.
     */
    private UserProfile loginUser = null;
    /**
     * True when the bound device belongs to the login user; the load task reads it, so it must be
     * set before loadNemoCircle runs.
     */
    private boolean isMyDevice = false;

    @Override
    protected void onViewAndServiceReady(IServiceAidl serviceAidl) {
        // Each service query has its own try, so one failing call does not stop the rest.
        try {
            loginUser = serviceAidl.getMyProfile();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            // The circle id found here is what the load task later fetches; if the query fails,
            // circleId keeps its previous value.
            NemoCircle nemoCircle = serviceAidl.queryNemoCircleByDeviceId(deviceId);
            if(nemoCircle != null){
                circleId = nemoCircle.getId();
                title = nemoCircle.getNemo().getDisplayName();
                nemoNumber = nemoCircle.getNemo().getNemoNumber();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            mUserDeviceConfig = getAIDLService().getConfig(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            mDevice = getAIDLService().getUserDevice(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Ownership is decided by comparing the device's user profile id with the login user's id.
        isMyDevice = mDevice.getUserProfileID() == loginUser.getId();

        optButtonText.setText(getString(mDevice.getConfig().isHasObserverPermission() ? R.string.cmr_action_watch_text : R.string.make_call_text));

        avatarSet.setVisibility(isMyDevice ? View.VISIBLE : View.INVISIBLE);

        // Non-owners lose the edit icon, and the title is moved to the right edge with a 35 pixel
        // right margin to fill its space.
        if (!isMyDevice) {
            mEditorImageView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, 35, 0);
            nemoCircleTitle.setLayoutParams(layoutParams);
        }else {
            mEditorImageView.setVisibility(View.VISIBLE);
        }


        // The change manager entry is hidden on every load.
        changeManagerLayout.setVisibility(View.GONE);
        if (title != null) {
            nemoCircleTitle.setText(title);
        }
        if (nemoNumber != null) {
            nemoCircleNumber.setText(nemoNumber);
        }

        // Starts the background member load now that loginUser, isMyDevice and circleId are set.
        loadNemoCircle();
    }

    private void setNemoConfigSettingVisibility() {
        // Only the circle manager sees the device setting entry.
        boolean isManager = loginUser.getId() == nemoCircle.getManager().getId();
        mNemoSettingLayout.setVisibility(isManager ? View.VISIBLE : View.GONE);
    }

    protected void loadNemoCircle() {
        // Without a bound service there is nothing to load; onViewAndServiceReady calls this again
        // once it binds.
        if (getAIDLService() == null) {
            return;
        }
        // A running load is cancelled before a new one starts; AsyncTask then delivers onCancelled
        // instead of onPostExecute, so only the newest result reaches the views.
        if (mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadTask.cancel(true);
        }
        mLoadTask = new LoadCirclesMemeberTask();
        mLoadTask.execute();
    }

    private void addNewMembers() {
        // A single new member is added with one addNemoCircleMember call, and its 4122 reply
        // closes the dialog.
        if (addedList.size() == 1) {
            todoCount = addedList.size();
            popupDialog(R.string.loading);
            for (NemoCircleCollModel model : addedList) {
                try {
                    getAIDLService().addNemoCircleMember(nemoCircle.getNemo().getId(), model.getDataId(), model.getTypeString(), null);
                } catch (RemoteException ignored) {

                }
            }
        } else if (addedList.size() > 1) {
            // For several members the whole circle is sent at once: new and existing ids are
            // sorted by type into users and nemos, and entries of any other type, such as the
            // action item, are skipped. Two added users plus existing entries of three users, one
            // device and DELETE give five user ids and one device id.
            todoCount = addedList.size();
            ArrayList<Long> users = new ArrayList<Long>();
            ArrayList<Long> nemos = new ArrayList<Long>();
            for (NemoCircleCollModel model : addedList) {
                if (model.getTypeString().equalsIgnoreCase("USER")) {
                    users.add(model.getDataId());
                } else if (model.getTypeString().equalsIgnoreCase("NEMO")) {
                    nemos.add(model.getDataId());
                }
            }
            for (NemoCircleCollModel model : modelColls) {
                if (model.getTypeString().equalsIgnoreCase("USER")) {
                    users.add(model.getDataId());
                } else if (model.getTypeString().equalsIgnoreCase("NEMO")) {
                    nemos.add(model.getDataId());
                }
            }
            // The request body holds the circle device id and the manager id as strings plus the
            // two id lists, serialized by JsonHelper.
            Map<String, Object> argsMap = new HashMap<String, Object>();
            argsMap.put("nemo", Long.toString(nemoCircle.getNemo().getId()));
            argsMap.put("manager", Long.toString(nemoCircle.getManager().getId()));
            argsMap.put("users", users);
            argsMap.put("nemos", nemos);
            String jsonString = JsonHelper.toJson(argsMap);
            try {
                getAIDLService().updateNemoCircle(nemoCircle.getNemo().getId(), jsonString);
            } catch (RemoteException ignored) {

            }
            popupDialog(R.string.loading);
        }
    }

    @Override
    public void onRemoveClick(NemoCircleCollModel model) {
        // The match is on dataId only, so the first entry with that id is taken whatever its type.
        toRemove = null;
        for (NemoCircleCollModel m : modelColls) {
            if (m.getDataId() == model.getDataId()) {
                toRemove = m;
                break;
            }
        }
        if (toRemove != null) {
            popupDialog(R.string.loading);
            try {
                // The entry stays in the list until message 4123 confirms the delete.
                getAIDLService().deleteNemoCircleMember(nemoCircle.getNemo().getId(), toRemove.getDataId(), toRemove.getTypeString());
            } catch (RemoteException ignored) {

            }
        }
    }

    /**
     * Fetches the circle by circleId and builds the grid entries on a worker thread; onPostExecute
     * then applies them to the views and the adapter list.
     */
    private class LoadCirclesMemeberTask extends AsyncTask<Void, Void, ArrayList<NemoCircleCollModel>> {

        @Override
        protected ArrayList<NemoCircleCollModel> doInBackground(Void... voids) {
            try {
                // The nemoCircle field is overwritten here on the worker thread, and the click
                // handlers read it later.
                nemoCircle = getAIDLService().getCircle(circleId);
            } catch (RemoteException ignored) {

            }
            // With no circle for this id the screen closes, and returning null makes onPostExecute
            // skip every view update.
            if (nemoCircle == null) {
                finish();
                return null;
            }

            loginUserHasPrivacy = checkLoginUserHasPrivacy(nemoCircle) ;
            nemoNettoolAdvice = queryUnreadNemoNettoolAdvice(deviceId);
            title = nemoCircle.getNemo().getDisplayName();
            nemoNumber = nemoCircle.getNemo().getNemoNumber();
            // The manager gets its own header row, not a grid entry, which is why the loops below
            // skip the manager's id.
            modelCollManager = new NemoCircleCollModel(NemoCircleCollModel.Type.USER, nemoCircle.getManager(), true, false);
            // A new local list is built here; it is copied into the adapter's own list and the
            // adapter is refreshed only in onPostExecute.
            ArrayList<NemoCircleCollModel> modelColls = new ArrayList<>();
            for (UserNemoCircle up : nemoCircle.getUsers()) {
                if (up.getUser() == null){
                    L.e("up.getUser() is null !, up:" + up);
                    continue;
                }
                // Non-owners see other users only when they have privacy, always shown with
                // privacy false. The owner sees every user, and those with privacy are put at
                // index 0. With A set, B not and C set, the owner's order is C, A, B.
                if (up.getUser().getId() != nemoCircle.getManager().getId()) {
                    if (!isMyDevice) {
                        if (loginUserHasPrivacy) {
                            modelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER, up.getUser(), false));
                        }
                    } else if (up.getPrivacy()){
                        modelColls.add(0, new NemoCircleCollModel(NemoCircleCollModel.Type.USER, up.getUser(), up.getPrivacy()));
                    } else {
                        modelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER, up.getUser(), up.getPrivacy()));
                    }
                }
            }
            for (DeviceNemoCircle dp : nemoCircle.getNemos()) {
                if (dp.getDevice() == null){
                    L.e("dp is null !, dp:" + dp.toString());
                    continue;
                }
                // The circle's own device is left out; the same privacy rule as for users decides
                // which other devices appear.
                if (dp.getDevice().getId() != nemoCircle.getNemo().getId()) {
                    if (!isMyDevice) {
                        if (loginUserHasPrivacy){
                            modelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, dp.getDevice(), false));
                        }
                    } else {
                        modelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, dp.getDevice(), dp.getPrivacy()));
                    }
                }
            }
            // Only the owner gets the DELETE action as the last grid entry.
            if(isMyDevice) {
                // 下面添加【删除】的Item
                modelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.ACTION, NemoCircleCollModel.ActionType.DELETE));
            } else if (loginUserHasPrivacy) {
                // 此处不添加【添加】的Item
            }

            return modelColls;
        }

        @Override
        protected void onPostExecute(ArrayList<NemoCircleCollModel> nemoCircleCollModels) {
            // A null result means the circle was missing and the activity is already finishing.
            if (nemoCircleCollModels != null) {

                setNemoAvatar(true);

                if (loginUser.getId() != nemoCircle.getManager().getId() && !loginUserHasPrivacy) {
                    nemoAvatarImageView.setOnClickListener(view ->{});
                } else {
                    nemoAvatarImageView.setOnClickListener(view -> {});
                }

                setNemoConfigSettingVisibility();
                mNemoSettingRedtipImageView.setVisibility(nemoNettoolAdvice != null ? View.VISIBLE : View.GONE);
                if (title != null) {
                    nemoCircleTitle.setText(title);
                }
                if (nemoNumber != null) {
                    nemoCircleNumber.setText(nemoNumber);
                }
                nemoAdminNameTextView.setText(modelCollManager.getUserProfile().getDisplayName());
                imageLoader.loadImage(modelCollManager.getUserProfile().getProfilePicture(), nemoAdminPicImageView, 0);
                // Tapping the manager's picture opens the user detail only for users with privacy.
                nemoAdminPicImageView.setOnClickListener(v -> {
                    if(loginUserHasPrivacy){
                        goUserOperation(modelCollManager.getUserProfile(), modelCollManager.getUserProfile().getId() == loginUser.getId(), loginUser.getId() == nemoCircle.getManager().getId(), true);
                    }
                });
                if (nemoCircleCollModels.size() >= 0) {
                    modelColls.clear();
                    // The adapter's list is refilled in place, so modelColls and the adapter keep
                    // sharing one list.
                    modelColls.addAll(nemoCircleCollModels);
                    adapter.setMembers(modelColls);
                }

                // Posted so the scroll happens after the new grid has been laid out, leaving the
                // screen at its top.
                parentScrollView.post(() -> parentScrollView.scrollTo(0, 0));
            }
        }
    }

    private boolean checkLoginUserHasPrivacy(NemoCircle nemoCircle) {
        // The manager always has privacy; otherwise the login user's own member entry decides,
        // with a null flag counted as false. A user who is not a member, or a null circle, gives
        // false.
        if(nemoCircle != null) {
            if(nemoCircle.getManager().getId() == loginUser.getId()){
                return true;
            }
            for (UserNemoCircle up : nemoCircle.getUsers()) {
                if (up.getUser() == null){
                    L.e("up.getUser() is null !, up:" + up);
                    continue;
                }
                if (up.getUser().getId() == loginUser.getId()) {
                    return up.getPrivacy() != null ? up.getPrivacy() : false;
                }
            }
        }
        return false;
    }


    @Override
    public void onItemClick(NemoCircleCollModel model) {
        // Any user entry opens its detail; device entries open only for the circle manager.
        if (model.getType() == NemoCircleCollModel.Type.USER) {
            goUserOperation(model.getUserProfile(), model.getUserProfile().getId() == loginUser.getId(), loginUser.getId() == nemoCircle.getManager().getId(), true);

        } else if (model.getType() == NemoCircleCollModel.Type.NEMO && 
        		nemoCircle.getManager().getId() == loginUser.getId()) {
            goNemoOperation(model.getUserDevice());
        }

    }

    /**
     * Opens the detail screen with request type 6, passing this device's circle entry too when one
     * with the same device id is found.
     */
    private void goNemoOperation(UserDevice device) {
        Intent i = new Intent(this, OperationDetailActivity.class);
        i.putExtra("m_nemo", (Parcelable) device);
        i.putExtra("m_requestType", 6);
        i.putExtra("m_requestNemo", (Parcelable) nemoCircle.getNemo());
        i.putExtra("m_circleId", circleId);
        DeviceNemoCircle deviceNemoCircle = null;
        for(DeviceNemoCircle d : nemoCircle.getNemos()){
            if(device.getId() == d.getDevice().getId()){
                deviceNemoCircle = d;
                break;
            }
        }
        if(deviceNemoCircle != null){
            i.putExtra("m_deviceNemoCircle", (Parcelable) deviceNemoCircle);
        }
        startActivity(i);
    }

    /**
     * Opens the detail screen with request type 5 for a user, with flags for self, admin and view
     * call.
     */
    private void goUserOperation(UserProfile profile, boolean isSelf, boolean isAdmin, boolean isViewCall) {
        Intent i = new Intent(this, OperationDetailActivity.class);
        i.putExtra("m_user", (Parcelable) profile);
        i.putExtra("m_is_self", isSelf);
        i.putExtra("m_is_admin", isAdmin);
        i.putExtra("m_is_view_call", isViewCall);
        i.putExtra("m_requestType", 5);
        i.putExtra("m_requestNemo", (Parcelable) nemoCircle.getNemo());
        i.putExtra("m_circleId", circleId);
        startActivity(i);
    }

    private void setNemoName(String nemoname) {
        nemoCircleTitle.setText(nemoname);
    }

    @Override
    public void onActionClick(NemoCircleCollModel model) {
        if (model.getActionType() == NemoCircleCollModel.ActionType.ADD) {
            // The picker gets the current entries plus the circle's own device, so it sees that
            // device as already in the circle; it returns with request code 1.
            if (isMyDevice || loginUserHasPrivacy) {
                Intent i = new Intent(this, NemoCircleSelectMemberActivity.class);

                ArrayList<NemoCircleCollModel> tempModelColls = new ArrayList<>(modelColls);
                tempModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, nemoCircle.getNemo(), model.isActionPrivacyMode()));

                i.putParcelableArrayListExtra("key_data_list", tempModelColls);
                i.putExtra("m_requester_id", nemoCircle.getNemo().getId());
                i.putExtra("m_nemo_device", (Parcelable) nemoCircle.getNemo());
                i.putExtra("m_circle_id", nemoCircle.getId());
                startActivityForResult(i, 1);
            }
            // Any add action also ends remove mode, even when the picker was not opened.
            removeMode = false;
            setRemoveMode();
        } else if (model.getActionType() == NemoCircleCollModel.ActionType.DELETE) {
            removeMode = true;
            setRemoveMode();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // 4123 is the delete outcome: on success the pending toRemove object is dropped from the
        // list.
        if (msg.what == 4123) {
            L.d("receive msg on activity, msg:4123,msg.arg1" + msg.arg1);
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                if (toRemove != null) {
                    modelColls.remove(toRemove);
                    adapter.setMembers(modelColls);
                    L.d("handle msg on activity, msg:4123");
                }

            } else {
                ToastHelper.showToast(this, R.string.delete_members_failed);
            }
            hideDialog();
            L.d("handle msg on activity finished, msg:4123");
        } else if (msg.what == 4122) {

            // 4122 is an add outcome: success reloads the circle, and a 400 with error 7003 gets
            // its own message.
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                loadNemoCircle();
            } else if (msg.arg1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                RestMessage result = (RestMessage) msg.obj;
                if(result.getErrorCode() != 7003) {
                    ToastHelper.showToast(this, getString(R.string.add_members_failed), Toast.LENGTH_SHORT);
                }else{
                    ToastHelper.showToast(this, getString(R.string.error_7003), Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.showToast(this, R.string.add_members_failed);
            }

            if (todoCount > 1) {
                todoCount--;
            } else {
                hideDialog();
            }
        } else if (msg.what == 4103) {
            loadNemoCircle();
        } else if (msg.what == 4121) {
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                // Added entries are inserted at index size minus 2, ahead of the last two entries;
                // in a list of six they go in at index 4.
                modelColls.addAll(modelColls.size() - 2, addedList);
                adapter.setMembers(modelColls);
                addedList.clear();
                hideDialog();
            } else {
                addedList.clear();
                hideDialog();
                ToastHelper.showToast(this, R.string.add_members_failed);
            }
        } else if (msg.what == 4124) {
            loadNemoCircle();
        } else if (msg.what == 4109) {

            // 4109 reloads on success; a 400 with error 4108 opens the cross world dialog instead
            // of the generic failure toast.
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                loadNemoCircle();
            } else if (msg.arg1 == HttpURLConnection.HTTP_BAD_REQUEST) {

                RestMessage result = (RestMessage) msg.obj;
                if (result.getErrorCode() == 4108) {

                    RequestNemoUtils.alertDialogForCrossWorld(this, getSupportFragmentManager(),
                            getString(R.string.scan_error_4108));

                } else {
                    ToastHelper.showToast(this, R.string.add_members_failed);
                }
            } else {
                ToastHelper.showToast(this, R.string.add_members_failed);
            }
        } else if (msg.what == 4102) {
            // 4102 is the unbind outcome: success returns to the main screen, and a 400 maps the
            // code in arg2 to an English text for the toast.
            hideDialog();
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                ToastHelper.showToast(this, R.string.unbind_device_succeed);
                goMainActivity();
            } else if (msg.arg1 == HttpURLConnection.HTTP_BAD_REQUEST) {

                String errorInfo = null;
                switch (msg.arg2){
                    case 4003:
                        errorInfo = "Device not binded.";
                        break;
                    case 4002:
                        errorInfo = "Device this device binded to other user.";
                        break;
                    case 2008:
                        errorInfo = "Invalid Device SN.";
                        break;
                }
                ToastHelper.showToast(this, errorInfo, Toast.LENGTH_SHORT);
            }

        } else if (msg.what == 4105) {

            hideDialog();

            // On success msg.obj carries the new name, which updates both the title and the local
            // device copy.
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                String msgObj = (String) msg.obj;
                setNemoName(msgObj);
                mDevice.setDisplayName(msgObj);
                ToastHelper.showToast(this, R.string.prompt_nemo_name_changed);
            }else{
                ToastHelper.showToast(this, R.string.prompt_nemo_name_changed_failed);
            }
        } else if (msg.what == 4106) {

        } else if (msg.what == 4108) {
            // 4108 is the exit outcome, handled like unbind with its own error codes in arg2.
            hideDialog();
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                ToastHelper.showToast(this, R.string.exit_circle_succeed);
                goMainActivity();
            } else if (msg.arg1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                String errorInfo = null;
                switch (msg.arg2){
                    case 5001:
                        errorInfo = "nemoId not exist.";
                        break;
                    case 1001:
                        errorInfo = "Invalid parameter";
                        break;
                }
                ToastHelper.showToast(this, errorInfo, Toast.LENGTH_SHORT);
            }
        } else if (msg.what == 4076 || msg.what == 4077) {
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                Bundle bundle = msg.getData();
                long nemoId = bundle.getLong("nemoId");
                // Avatar notices for other devices are ignored; for this one the new avatar is
                // stored on mDevice and the header redrawn.
                if(nemoId == deviceId){
                    String avatario = bundle.getString("avatar");

                    mDevice.setAvatar(avatario);

                    setNemoAvatar(true);
                }
            }
        }

        // 头像上传结果：关闭加载框，失败时提示
        if (msg.what == 4076) {
            hideDialog();
            if (msg.arg1 != HttpURLConnection.HTTP_OK) {
                ToastHelper.showToast(this, R.string.upload_picture_failure);
            }
        }
    }

    private NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long nemoId){
        // Called from the load task's worker thread; it gives null when the service is missing or
        // the call fails, and null hides the red dot.
        IServiceAidl serviceAidl = getAIDLService();
        if (serviceAidl == null) {
            return null;
        }
        try {
            return serviceAidl.queryUnreadNemoNettoolAdvice(nemoId);
        } catch (RemoteException e) {
            L.e("error call hasUnreadNemoNettoolAdvice", e);
        }

        return null;
    }

    /**
     * 将网管建议标记为已读并隐藏红点
     */
    private void updateNemoNettoolAdvice2HasRead(){
        // The dot is hidden even when the remote call fails, since the exception is only logged.
        IServiceAidl serviceAidl = getAIDLService();
        if (serviceAidl == null) {
            return;
        }
        try {
            serviceAidl.updateNettoolAdvice2HasRead(deviceId);
        } catch (RemoteException e) {
            L.e("error call hasUnreadNemoNettoolAdvice", e);
        }
        mNemoSettingRedtipImageView.setVisibility(View.GONE);
    }

    private ImageLoader imageLoader;
    private ImageLoader nemoAvatarLoader;
    /**
     * Nothing is drawn when the avatar string is empty according to ClipboardHelper.isEmpty.
     */
    private void setNemoAvatar(boolean from_gallery){
        if(!ClipboardHelper.isEmpty(mDevice.getAvatar())){
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.bg_contact_top_gray).error(R.drawable.bg_contact_top_gray);
            // The background transformation is applied only above API 17; older devices show the
            // plain image.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
                requestOptions.transform(imageLoader.getBackgroundTransformation());
            }
            imageLoader.loadBitmap(mDevice.getAvatar(),nemoAvatarBgImageView,requestOptions,new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    L.i("imageLoaderFaile"+e);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The round avatar is loaded only after the background bitmap is ready, so a
                    // failed background load leaves it unchanged. Returning false lets Glide still
                    // set the bitmap on its target.
                    nemoAvatarLoader.loadImage(NemoCircleSettingActivity.this, mDevice.getAvatar(), nemoAvatarImageView, R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);

                    return false;
                }
            });
        }
    }
}
