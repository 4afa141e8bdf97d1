/*
 * Shows the photo items shared to one device and lets the user add or delete them.
 * JalrovikFolderPresenter loads the share list, and showShareModels keeps only album and
 * uploaded-file entries for JalrovikPhotoAdapter. New photos come from the camera or a multi-image
 * chooser, and deletions come from a long-press sheet or the image viewer; each of these is handed
 * to the remote IServiceAidl from getService. Replies from that service arrive as Messages on
 * PhotoHandler, which reloads the list or shows an error toast. photoList is the one list both the
 * fragment and the adapter work on, and item positions index into it.
 */
package com.valvirex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.utils.SafeHandler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseFragment;
import com.valvirex.android.activity.business.ImageViewerActivity;
import com.valvirex.android.activity.business.MultipleImageChooserActivity;
import com.valvirex.android.adapter.JalrovikPhotoAdapter;
import com.valvirex.android.mvp.presenter.JalrovikFolderPresenter;
import com.valvirex.android.mvp.view.ShareFolderView;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.recycle.BaseRecycleAdapter;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.util.file.FileUtils;

import api.service.IServiceAidl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own presenter view and as the adapter's listener for share clicks and upload
 * retries, so every list event comes back into this class.
 */
public class JalrovikPhotoFragment extends JalrovikBaseFragment implements
        JalrovikPhotoAdapter.ShareClickListener,
        JalrovikPhotoAdapter.UploadRetryListener,
        ShareFolderView {


    private SmartRefreshLayout refreshLayout;
    private RecyclerView recycleView;
    private RelativeLayout emptyView;
    private TextView emptyTitle;
    private TextView emptyDescription;
    private RoundedImageView fabPhoto;
    private RelativeLayout titleLayout;
    private BottomSheetDialog deleteDialog;
    private InputDialog inputDialog;
    private BottomSheetDialog selectHeadDialog;
    /**
     * Path of the capture target made by openCamera and read in onActivityResult for
     * CAMERA_REQUEST_CODE; it keeps its last value between captures.
     */
    private File photoFile;

    /**
     * Whatever list the presenter last delivered, before filtering.
     */
    private List<ShareModel> shareList = new ArrayList<>();
    /**
     * Filtered album and uploaded-file items; the adapter is built on this list, and deleteItem
     * removes from it by adapter position, so positions stay valid only while both use the same
     * order.
     */
    private List<ShareModel> photoList = new ArrayList<>();

    private JalrovikPhotoAdapter adapter;
    private UserDevice userDevice;
    private LoginResponse loginResponse;
    private JalrovikFolderPresenter folderPresenter;

    @Override
    public BasePresenter createPresenter() {
        // The cast copy in folderPresenter must be set before onCreate runs, because onCreate
        // calls setUserDevice on it.
        this.presenter = new JalrovikFolderPresenter(getActivity());
        folderPresenter = (JalrovikFolderPresenter) presenter;
        return presenter;
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The device comes from the "userDevices" argument; if no arguments are given,
            // userDevice stays null and the upload calls in onActivityResult depend on it.
            userDevice = (UserDevice) bundle.getSerializable("userDevices");
            folderPresenter.setUserDevice(userDevice);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_list, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recycleView = view.findViewById(R.id.recycle_view);
        emptyView = view.findViewById(R.id.empty_view);
        emptyTitle = view.findViewById(R.id.empty_title);
        emptyDescription = view.findViewById(R.id.empty_list);
        fabPhoto = view.findViewById(R.id.fab_photo);
        // The add-photo button is always shown, and the title bar from the shared layout is hidden
        // for this screen.
        fabPhoto.setVisibility(View.VISIBLE);
        titleLayout = view.findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView so the adapter exists before onResume's first
        // refresh delivers data.
        setupShareList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the camera, chooser or viewer brings the list
        // up to date.
        refreshShareFolder();
    }

    /**
     * Public so a host can force a reload; both null checks let it run before the presenter or
     * views exist.
     */
    public void refreshShareFolder() {
        if (folderPresenter != null) {
            folderPresenter.refreshShareFolder();
        }
        if (fabPhoto != null) {
            fabPhoto.setVisibility(View.VISIBLE);
        }
    }

    private void setupShareList() {
        // The adapter is given photoList itself, so clearing and refilling that list in
        // showShareModels changes what the adapter holds.
        adapter = new JalrovikPhotoAdapter(getActivity(), photoList);
        // The fragment handles retry taps and share taps itself; a tap runs retryUpload or
        // onShareClick.
        adapter.setUploadRetryListener((JalrovikPhotoAdapter.UploadRetryListener) this);
        adapter.setShareClickListener((JalrovikPhotoAdapter.ShareClickListener) this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()); //布局管理器
        recycleView.setLayoutManager(layoutManager);  //设置recyclerview布局管理器
        recycleView.setAdapter(adapter);           //设置recuclerview适配器
        adapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int pos) {
                //点击
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecycleAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, Object data, int pos) {
                //长按
                if (data instanceof ShareModel) {
                    ShareModel shareModel = (ShareModel) data;
                    // A long press opens the delete sheet for that item, passing the adapter
                    // position that deleteItem later removes from photoList.
                    showItemMenu(false, shareModel, pos);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        //  点击FAb,选择头像
        fabPhoto.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View view) {
                // The picker opens only once storage permission is granted; a refusal does nothing
                // and shows no message.
                PermissionUtils.requestExternalStoragePermission(getActivity())
                        .subscribe(granted -> {
                            if (granted) {
                                // showPickerDialog builds a fresh sheet each time, so
                                // selectHeadDialog is never an old instance here.
                                showPickerDialog();
                                if (selectHeadDialog != null) {
                                    selectHeadDialog.show();
                                }
                            }
                        });
            }
        });
    }


    @Override
    public void showShareModels(List<ShareModel> shareModels) {
        // photoList is cleared even when the new list is null, so a null result empties the
        // adapter's data and shows the empty view.
        shareList = shareModels;
        photoList.clear();
        if (shareModels != null) {
            for (int i = 0; i < shareModels.size(); i++) {
                ShareModel shareModel = shareModels.get(i);
                // Only ALBUM and UPLOADFILE items are kept; for example, a list holding one ALBUM,
                // one UPLOADFILE and one item of another type leaves two entries in photoList.
                if (shareModel.getSotrageType().equals(ShareModel.SotrageType.ALBUM)
                        || shareModel.getSotrageType()
                        .equals(ShareModel.SotrageType.UPLOADFILE)) {
                    photoList.add(shareModel);
                }
            }
            showPhotos(photoList);
        } else {
            setListVisible(false);
        }
    }

    @Override
    public void showLoginResponse(LoginResponse loginResponse) {
        // Kept even when the adapter is not built yet; in that case the adapter gets no login data
        // or service from this call.
        this.loginResponse = loginResponse;
        if (adapter != null) {
            adapter.setLoginResponse(loginResponse);
            adapter.setService(getService());
        }
    }

    private void showPhotos(List<ShareModel> shareModels) {
        // An empty result, such as when every item was filtered out, shows the empty view instead
        // of the list.
        if ((null != shareModels) && shareModels.size() > 0) {
            setListVisible(true);
            if (adapter != null) {
                adapter.setShares(shareModels);
                adapter.notifyDataSetChanged();
            }
        } else {
            setListVisible(false);
        }
    }

    private void setListVisible(boolean isVisible) {
        if (isVisible) {
            refreshLayout.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // The refresh layout is hidden along with the list, so pull-to-refresh is not
            // available while the folder is empty.
            refreshLayout.setVisibility(View.GONE);
            recycleView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyTitle.setText(getString(R.string.empty_folder_text));
            emptyDescription.setText(getString(R.string.string_jalrovik_video_destcirbe));
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call wraps a new PhotoHandler around this fragment; service replies sent to the
        // returned Messenger end up in PhotoHandler.handleMessage.
        return new Messenger(new PhotoHandler(this));
    }

    @Override
    public void retryUpload(ShareModel shareModel, int pos) {
        // Asks for confirmation first; only the upload button's callback calls the service, and
        // cancel does nothing.
        NemoPromptDialog.newInstance(getActivity().getSupportFragmentManager(),
                new NemoPromptDialog.DialogCallback() {
                    @Override
                    public void onButtonClicked() {
                        // 重新上传照片
                        if (shareModel != null) {
                            IServiceAidl serviceAidl = getService();
                            try {
                                // The item id is a string that is parsed to a long for the service
                                // call.
                                serviceAidl
                                        .reUploadAlbumPicture(Long.parseLong(shareModel.getId()));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null, null, getString(R.string.reupload_promot),
                R.string.action_upload, R.string.action_cancel);
    }

    private void showError(Object object) {
        // Only a RestMessage carries an error code; any other object, null included, gets the
        // generic failure toast.
        if (object instanceof RestMessage) {
            int errorInt = ((RestMessage) object).getErrorCode();
            switch (errorInt) {
                // 3902 maps to the no-permission text and 1001 to the rename-failed text; every
                // other code gets the generic failure text.
                case 3902:
                    ToastHelper.showToast(getActivity(), R.string.no_operation_permission);
                    break;
                case 1001:
                    ToastHelper.showToast(getActivity(), R.string.prompt_for_change_d_name_failed);
                    break;
                default:
                    ToastHelper.showToast(getActivity(), R.string.operation_fail);
                    break;

            }
        } else {
            ToastHelper.showToast(getActivity(), R.string.operation_fail);
        }
    }

    private void reloadShareFolder() {
        // Unlike refreshShareFolder, this does not check for a null presenter and leaves the
        // button's visibility alone; PhotoHandler calls it after a successful operation.
        folderPresenter.refreshShareFolder();
    }


    private void showItemMenu(boolean showRename, ShareModel shareModel, int pos) {
        buildItemMenu(showRename, shareModel, pos);
        if (null != deleteDialog) {
            deleteDialog.show();
        }
    }

    private void buildItemMenu(boolean showRename, ShareModel shareModel, int pos) {
        // Each long press makes a new sheet and replaces deleteDialog, so the click handlers
        // always act on the current item.
        deleteDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetTransparentDialog);
        deleteDialog.setCanceledOnTouchOutside(true);
        View modalbottomsheet = View.inflate(getContext(), R.layout.dialog_delete_item, null);
        View linearRename = modalbottomsheet.findViewById(R.id.linear_rename);
        // The rename row is hidden whatever showRename says, and its button only closes the sheet.
        linearRename.setVisibility(View.GONE);
        deleteDialog.setContentView(modalbottomsheet);

        modalbottomsheet.findViewById(R.id.tv_rename).setOnClickListener(v -> {
            if (null != deleteDialog && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        });

        // The delete action is bound to the item and position captured for this sheet.
        modalbottomsheet.findViewById(R.id.tv_delete).setOnClickListener(v -> onDeleteClicked(showRename,shareModel, pos));

        modalbottomsheet.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (null != deleteDialog && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        });
    }

    private void onDeleteClicked(boolean showRename, ShareModel shareModel, int pos) {
        // The delete request is sent before the sheet is closed.
        deleteItem(showRename, shareModel, pos);
        if (null != deleteDialog && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    private void deleteItem(boolean showRename, ShareModel shareModel, int pos) {
        ShareModel.SotrageType sotrageType = shareModel.getSotrageType();
        // Uploaded files are removed from the list at once, before the service is asked, so the
        // row goes away even if the remote call fails.
        if (sotrageType == ShareModel.SotrageType.UPLOADFILE) {
            // pos must be a valid index in photoList, or remove throws before the service is
            // called.
            photoList.remove(pos);
            adapter.setShares(photoList);
            adapter.notifyDataSetChanged();
            try {
                IServiceAidl service = getService();
                service.deleteUploadFile(Long.parseLong(shareModel.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sotrageType == ShareModel.SotrageType.ALBUM) {
            // Album deletes only send the request, with the item's remote ids; the row stays until
            // a later reload of the folder.
            try {
                IServiceAidl service = getService();
                service.deleteAlbumFile(shareModel.getNemoId(), shareModel.getId(),
                        shareModel.getOperatorId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request codes that tell the results of camera, chooser and viewer apart in onActivityResult;
     * the viewer code is public.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int MULTIPLE_IMAGE_CHOOSE = 2;
    public static final int VIEWER_REQUEST_CODE = 110;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, chooser or viewer never reaches the switch, so nothing is uploaded
        // or deleted.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // A null photoFile means openCamera never made a target file, so a failure toast
                // is shown.
                if (photoFile == null) {
                    ToastHelper.showToast(getActivity(), R.string.operation_fail);
                    break;
                }
                // The device id from the arguments is sent together with the file's absolute path.
                IServiceAidl serviceAidl = getService();
                try {
                    // Uses the photoFile chosen in openCamera; when it is not set, nothing is
                    // sent.
                    serviceAidl.uploadOneImage(userDevice.getId(),
                            photoFile.getAbsolutePath());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case MULTIPLE_IMAGE_CHOOSE:
                // The int array the chooser returns under "MultipleImageChooserActivity.DATA" goes
                // to uploadImages as it is.
                int[] permission = data.getIntArrayExtra("MultipleImageChooserActivity.DATA");
                try {
                    IServiceAidl service = getService();
                    service.uploadImages(userDevice.getId(), permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Unlike the camera path, a failed remote call here also shows a failure
                    // toast.
                    ToastHelper.showToast(getActivity(), R.string.operation_fail);
                }

                break;
            case VIEWER_REQUEST_CODE:
                // The viewer returns the item and its position, and they go through the same
                // deleteItem path as the long-press menu.
                Bundle bundle = data.getExtras();
                ShareModel shareModel = bundle.getParcelable("viewerShareModel");
                int pos = bundle.getInt("position");
                deleteItem(false, shareModel, pos);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出拍照和相册选择框
     */
    @SuppressLint("CheckResult")
    private void showPickerDialog() {
        // The layout has camera, gallery and cancel actions; each one closes the sheet after its
        // action.
        selectHeadDialog = new BottomSheetDialog(getContext(),
                R.style.BottomSheetTransparentDialog);
        selectHeadDialog.setCanceledOnTouchOutside(true);
        View modalbottomsheet = View.inflate(getContext(), R.layout.dialog_select_user_head_item,
                null);
        selectHeadDialog.setContentView(modalbottomsheet);
        modalbottomsheet.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                try {
                    openCamera();
                } catch (SecurityException exception) {
                    exception.printStackTrace();
                    ToastHelper
                            .showToast(getContext(), R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                }
                if (null != selectHeadDialog && selectHeadDialog.isShowing()) {
                    selectHeadDialog.dismiss();
                }
            }
        });
        modalbottomsheet.findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                openGallery();
                if (null != selectHeadDialog && selectHeadDialog.isShowing()) {
                    selectHeadDialog.dismiss();
                }
            }
        });
        modalbottomsheet.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectHeadDialog && selectHeadDialog.isShowing()) {
                    selectHeadDialog.dismiss();
                }
            }
        });
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The capture intent is started even when storage is not mounted; in that case it has no
        // output location and photoFile keeps whatever it held before.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //打开系统相机
        if (isSdcardMounted()) {
            // A random UUID name in the external cache dir makes the name unique for each capture.
            photoFile = new File(getActivity().getExternalCacheDir(), UUID.randomUUID().toString());
            if (photoFile.exists()) { //如果该文件存在，删除它，重新创建
                photoFile.delete();
            }
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // FileUtils turns the file into the Uri the camera app writes the picture to.
            Uri uri = FileUtils.getFileUri(getContext(), photoFile);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
    }

    private boolean isSdcardMounted() {
        // Counts storage as usable only in the MEDIA_MOUNTED state; read-only and any other state
        // return false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private void openGallery() {
        Intent intent = new Intent(getContext(), MultipleImageChooserActivity.class);
        startActivityForResult(intent, MULTIPLE_IMAGE_CHOOSE);
    }

    /**
     * Static, and keeps a reference to the fragment through SafeHandler; handleMessage is given
     * that reference for each message.
     */
    public static  class PhotoHandler extends SafeHandler<JalrovikPhotoFragment> {


        public PhotoHandler(JalrovikPhotoFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(JalrovikPhotoFragment reference, Message msg) {
            switch (msg.what) {
                case 4060:
                    // 4060 always reloads, whatever arg1 holds.
                    reference.reloadShareFolder();
                    break;
                case 4045:
                    // For 4045, arg1 200 or 204 counts as success; any other value is passed on
                    // with msg.obj to showError.
                    if (msg.arg1 == 200 || msg.arg1 == 204) {
                        reference.reloadShareFolder();
                    } else {
                        reference.showError(msg.obj);
                    }
                    break;
                // refresh on success, otherwise report the error
                case 4044:
                case 4048:
                case 4054:
                case 4055:
                case 4056:
                case 4120:
                case 4200:
                case 4201:
                case 4202:
                case 4203:
                case 4602:
                case 4603:
                case 4604:
                case 4605:
                case 4606:
                    // For these codes only 200 counts as success, so a 204 here goes to showError.
                    if (msg.arg1 == 200) {
                        reference.reloadShareFolder();
                    } else {
                        reference.showError(msg.obj);
                    }
                    break;
                default:
                    // Other message codes are ignored.
                    break;
            }
        }
    }

    @Override
    public void onShareClick(int index, ArrayList<ShareModel> list, int logCode, int opLimited) {
        // Opens the viewer on the tapped item within the adapter's list and waits for
        // VIEWER_REQUEST_CODE.
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putParcelableArrayListExtra("ImageViewerActivity.DATA", list);
        intent.putExtra("ImageViewerActivity.INDEX", index);
        intent.putExtra("ImageViewerActivity.TYPE", logCode);
        // opLimited is stored under "position", the key onActivityResult reads back as the
        // position for deleteItem.
        intent.putExtra("position", opLimited);
        startActivityForResult(intent, VIEWER_REQUEST_CODE);
    }

}
