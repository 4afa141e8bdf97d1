/*
 * Shows a two-column grid of recorded video shares for one device and lets the user rename or
 * delete them. The device comes in the fragment arguments and is handed to
 * JalrovikFolderPresenter. The presenter loads the share folder and calls back showShareModels,
 * which keeps only VODFILE entries and either fills JalrovikVideoAdapter or shows the empty view.
 * Long-pressing an item opens a bottom sheet whose actions call the remote service from
 * getService(). Results of those calls come back as Messages to VideosHandler through
 * getMessenger, which reloads the folder on success or shows a toast on failure.
 */
package com.valvirex.android.fragment;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.utils.SafeHandler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseFragment;
import com.valvirex.android.adapter.JalrovikVideoAdapter;
import com.valvirex.android.mvp.presenter.JalrovikFolderPresenter;
import com.valvirex.android.mvp.view.ShareFolderView;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.view.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.common.widget.dialog.InputDialog;
import com.jalrovik.common.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own MVP view, since createView returns this, so the presenter's ShareFolderView
 * callbacks arrive on this fragment.
 */
public class JalrovikVideosFragment extends JalrovikBaseFragment implements ShareFolderView {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private TextView emptyTitle;
    private TextView emptyDescription;
    private RoundedImageView fabPhoto;
    private RelativeLayout titleLayout;
    private JalrovikVideoAdapter adapter;
    private boolean loading;
    /**
     * Last full list from the presenter, including non-video entries; refreshShareFolder checks it
     * to decide whether a progress dialog is needed.
     */
    private List<ShareModel> shareList = new ArrayList<>();
    /**
     * VODFILE subset of shareList; the same list object is handed to the adapter, and
     * showShareModels clears and refills it in place on each update.
     */
    private List<ShareModel> vodFiles = new ArrayList<>();
    private UserDevice userDevice;
    private LoginResponse loginResponse;
    private BottomSheetDialog actionDialog;
    private BottomSheetDialog moreDialog;
    private InputDialog renameDialog;
    private File cacheFile;
    /**
     * Same object as the inherited presenter field, kept with its concrete type so folder-specific
     * calls need no cast.
     */
    private JalrovikFolderPresenter folderPresenter;

    @Override
    public BasePresenter createPresenter() {
        presenter = new JalrovikFolderPresenter(getActivity());
        folderPresenter = (JalrovikFolderPresenter) presenter;
        return presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate relies on createPresenter having already set folderPresenter; without arguments
        // the presenter is given no device.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userDevice = (UserDevice) bundle.getSerializable("userDevices");
            folderPresenter.setUserDevice(userDevice);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_videos_list, container, false);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        emptyTitle = (TextView) rootView.findViewById(R.id.empty_title);
        emptyDescription = (TextView) rootView.findViewById(R.id.empty_list);
        fabPhoto = rootView.findViewById(R.id.fab_photo);
        titleLayout = rootView.findViewById(R.id.title_layout);

        // The title bar in the shared layout is not used by this screen.
        titleLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView is already bound when the adapter is attached.
        setupShareList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made elsewhere show up.
        refreshShareFolder();
    }

    /**
     * Public and null-checked because it can be called before the presenter or views exist. The
     * progress dialog appears only while nothing has been loaded yet, so later refreshes update
     * the grid without blocking it; showShareModels hides the dialog again.
     */
    public void refreshShareFolder() {
        if (shareList == null || shareList.size() <= 0) {
            showProgressDialog(null);
        }
        if (folderPresenter != null) {
            folderPresenter.refreshShareFolder();
        }
        if (fabPhoto != null) {
            fabPhoto.setVisibility(View.GONE);
        }
    }

    private void setupShareList() {
        adapter = new JalrovikVideoAdapter(getActivity());
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        // The adapter starts on the still empty vodFiles list and is filled once showShareModels
        // runs.
        adapter.setShares(vodFiles);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new JalrovikVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, ShareModel shareModel) {
                adapter.playVideo(shareModel, index, true);
            }
        });
        adapter.setOnItemLongClickListener(new JalrovikVideoAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int index, ShareModel shareModel) {
                if (shareModel != null) {
                    // Long-press always offers rename, because the first argument is true.
                    showItemMenu(true, shareModel, index);
                }
            }
        });
    }

    @Override
    public void showShareModels(List<ShareModel> shares) {
        hideProgressDialog();
        shareList = shares;
        vodFiles.clear();
        if (shares != null) {
            for (int i = 0; i < shares.size(); i++) {
                ShareModel shareModel = shares.get(i);
                if (shareModel.getSotrageType().equals(ShareModel.SotrageType.VODFILE)) {
                    vodFiles.add(shareModel);
                }
            }
            updateList(vodFiles);
        } else {
            setListVisible(false);
        }
    }

    @Override
    public void showLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        if (adapter != null) {
            adapter.setLoginResponse(loginResponse);
            adapter.setFileService(getService());
        }
    }

    /**
     * The parameter hides the field of the same name; callers pass vodFiles. The adapter is told
     * the whole data set changed rather than which items moved.
     */
    private void updateList(List<ShareModel> vodFiles) {
        if (vodFiles != null && vodFiles.size() > 0) {
            setListVisible(true);
            if (adapter != null) {
                adapter.setShares(vodFiles);
                adapter.notifyDataSetChanged();
            }
        } else {
            setListVisible(false);
        }
    }

    /**
     * The refresh layout is hidden along with the grid, so the empty state shows only the two
     * explanatory texts.
     */
    private void setListVisible(boolean isVisible) {
        if (isVisible) {
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyTitle.setText(getString(R.string.empty_folder_text));
            emptyDescription.setText(getString(R.string.string_jalrovik_video_destcirbe));
        }
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new VideosHandler(this));
    }

    public static class VideosHandler extends SafeHandler {

        @Override
        public void handleMessage(Object fragment, Message msg) {
            dispatchMessage((JalrovikVideosFragment) fragment, msg);
        }

        public VideosHandler(JalrovikVideosFragment videosFragment) {
            super(videosFragment);
        }

        /**
         * Message codes not listed are ignored. For the listed ones, arg1 carries the result: 200
         * means success and triggers a full reload from the presenter instead of editing the list
         * locally, and anything else passes msg.obj to handleError.
         */
        public void dispatchMessage(JalrovikVideosFragment videosFragment, Message msg) {
            switch (msg.what) {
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
                    if (msg.arg1 == 200) {
                        videosFragment.reloadShareFolder();
                    } else {
                        videosFragment.handleError(msg.obj);
                    }
                    break;
                case 4045:
                    // This code also accepts 204 as success.
                    if (msg.arg1 == 200 || msg.arg1 == 204) {
                        videosFragment.reloadShareFolder();
                    } else {
                        videosFragment.handleError(msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * A RestMessage selects a toast by its error code, with a generic failure text for other
     * codes. Any other object, including the null passed after failed local calls, gets the
     * generic text.
     */
    private void handleError(Object msg) {
        if (msg instanceof RestMessage) {
            RestMessage restMessage = (RestMessage) msg;
            switch (restMessage.getErrorCode()) {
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

    /**
     * Unlike refreshShareFolder, this shows no progress dialog and leaves the photo button alone.
     */
    private void reloadShareFolder() {
        folderPresenter.refreshShareFolder();
    }

    private void showItemMenu(boolean optionRename, final ShareModel shareModel, final int index) {
        buildItemMenu(optionRename, shareModel, index);
        if (actionDialog != null) {
            actionDialog.show();
        }
    }

    /**
     * A new dialog replaces actionDialog on every call, and touches outside do not dismiss it, so
     * the sheet closes through its own rows or back. Each row acts first and then dismisses the
     * sheet.
     */
    private void buildItemMenu(boolean optionRename, final ShareModel shareModel, final int index) {
        actionDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetTransparentDialog);
        actionDialog.setCanceledOnTouchOutside(false);
        View rootView = View.inflate(getContext(), R.layout.dialog_delete_item, null);
        if (optionRename) {
            rootView.findViewById(R.id.linear_rename).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.linear_rename).setVisibility(View.GONE);
        }
        actionDialog.setContentView(rootView);
        rootView.findViewById(R.id.tv_rename).setOnClickListener(v -> {
            onRenameClicked(optionRename, shareModel, index);
            if (actionDialog != null && actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
        });
        rootView.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            deleteItem(optionRename, shareModel, index);
            if (actionDialog != null && actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (actionDialog != null && actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
        });
    }

    /**
     * Nothing happens when rename mode is off or the service is not available.
     */
    private void onRenameClicked(boolean optionRenameMode, ShareModel shareModel, int index) {
        if (optionRenameMode) {
            if (getService() != null) {
                showRenameDialog(shareModel, index);
            }
        }
    }

    private void showRenameDialog(ShareModel shareModel, int index) {
        // The input starts with the item's current display name.
        renameDialog = new InputDialog.InputDialogBuilder()
                .setTitle(getString(R.string.vod_list_action_rename))
                .setInputText(shareModel.getDisplayName())
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .create();
        renameDialog.setCancelable(false);
        renameDialog.setListener(new InputDialog.EmptyInputDialogListener() {
            @Override
            public void onPrimaryButtonClicked(Button button, String text) {
                try {
                    // The id string is parsed to a long, and the outcome arrives later through the
                    // messenger, where success triggers a reload. A RemoteException shows the
                    // generic failure toast.
                    getService().renameFavorite(Long.parseLong(shareModel.getId()), shareModel.getFileId(), shareModel.getOperatorId(), text);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    handleError(null);
                }
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        // commitAllowingStateLoss lets the dialog be added even if the fragment state was already
        // saved, instead of throwing.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(renameDialog, "renamevodfile");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Upload files are removed from the grid at once and then deleted remotely, with failures only
     * printed. Recorded files stay in the grid until the messenger reports success and the folder
     * is reloaded, and a failing call shows the generic toast. Other storage types are ignored.
     * Catching Exception also covers a non-numeric id.
     */
    private void deleteItem(boolean optionRenameMode, ShareModel shareModel, int index) {
        ShareModel.SotrageType type = shareModel.getSotrageType();
        if (type == ShareModel.SotrageType.UPLOADFILE) {
            vodFiles.remove(index);
            adapter.setShares(vodFiles);
            adapter.notifyDataSetChanged();
            try {
                getService().deleteUploadFile(Long.parseLong(shareModel.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == ShareModel.SotrageType.VODFILE) {
            try {
                getService().deleteRecordFile(shareModel.getNemoId(), Long.parseLong(shareModel.getId()), shareModel.getFileId(), shareModel.getOperatorId());
            } catch (Exception e) {
                e.printStackTrace();
                handleError(null);
            }
        }
    }

    @Override
    public MvpModel createModel() {
        // No MVP model is supplied; data reaches the fragment through the presenter.
        return null;
    }

    @Override
    public MvpView createView() {
        return this;
    }
}
