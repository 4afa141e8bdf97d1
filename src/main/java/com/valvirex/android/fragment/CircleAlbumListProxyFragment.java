/*
 * Shows a grid of folders with file counts: the user's own folder, an optional share folder, a
 * guide folder, an optional extension folder for distributors, and one folder per device. It also
 * holds a paged guide-video list with share actions. Data comes from a bound service. On resume or
 * when the service connects, refreshData sends several requests. The replies arrive as Messages in
 * ProxyHandler and go to handler methods, which write counts, versions and "changed" flags into
 * FolderStatePreferences. updateFolderUi then rebuilds the grid from those preferences. All view
 * work is gated on the attached flag, which is true between onAttach and onDetach.
 */
package com.valvirex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.folder.ExpandFolderActivity;
import com.valvirex.android.activity.folder.MyFolderVideoActivity;
import com.valvirex.android.activity.folder.OperateGuideFolderActivity;
import com.valvirex.android.activity.folder.ShareCenterFolderActivity;
import com.valvirex.android.activity.folder.JalroVikFolderActivity;
import com.valvirex.android.adapter.FolderTypeAdapter;
import com.valvirex.android.adapter.OperateGuideVideoAdapter;
import com.valvirex.android.bean.FolderTypeInfo;
import com.valvirex.android.bean.VideoPlayerInfo;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.EntrancesBean;
import com.valvirex.android.net.bean.FolderCount;
import com.valvirex.android.net.bean.GuideVideoBean;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.preferences.AppSettingsPreferences;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.ShareCenterInfo;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.share.WxShareHelper;
import com.valvirex.android.utils.ScreenSwitchUtils;
import com.valvirex.android.view.dialog.ShareDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.player.JZVideoPlayerStandard;
import com.jalrovik.player.PlayerEventListener;
import android.utils.VersionUtil;
import api.service.IServiceAidl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens to three sources: clicks in the share bottom sheet, option clicks from the guide-video
 * adapter, and events from the static video player.
 */
public class CircleAlbumListProxyFragment extends BaseFragment implements View.OnClickListener, OperateGuideVideoAdapter.OptionClickListener, PlayerEventListener {

    private RecyclerView folderRecycler;

    /**
     * Used only as the log tag.
     */
    private static final String FRAGMENT_TAG = "CircleAlbumListProxyFragment.FRAGMENT_TAG";
    /**
     * Rebuilt on every setupFolders call; jalrovikFolder ends up holding the last device folder
     * added.
     */
    private FolderTypeInfo mineFolder, shareFolder, guideFolder, extensionFolder, jalrovikFolder;

    private FolderTypeAdapter folderTypeAdapter;

    /**
     * The count fields are written both by the service replies and by setupFolders, which reloads
     * them from preferences. Between the two, a field can hold either the reply value or the
     * stored value.
     */
    private int userFolderFileCount, shareFolderFileCount, manualCount, distributorDataCount, manualVersion, distributorVersion, pendingVersion, savedShareFolderVersion;

    /**
     * Per-device counts from the latest folder-count reply; getCountForNemo looks devices up in
     * it.
     */
    private List<FolderCount.DataBean.NemosFolderBean> nemosFolders;
    private long lastUpdateTime;
    private boolean manualChanged, distributorChanged, manualPending, distributorPending, shareFolderEnabled;
    private String pendingKey;

    public static final String DATA_EXTRA = "CircleAlbumListProxyFragment.DATA";

    //运营引导拓展items
    private Bitmap shareBitmap;
    /**
     * Paging state for the guide-video list. refreshData resets it to page 1, and loadingMore
     * tells onOperateGuideSuccess to append instead of replace.
     */
    private boolean loadingMore;
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Set by onOptionClick and read by shareVideo, so an option click must come before any share
     * action.
     */
    private GuideVideoBean.PageBean.DataBean selectedVideo;
    private OperateGuideVideoAdapter videoAdapter;
    private View loadingView;
    private SmartRefreshLayout refreshLayout;

    private ShareDialogFragment shareDialog;
    /**
     * Reads the device list off the main thread (through loadDevices) and clears the stored
     * guide-video table.
     */
    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    private AppSettingsPreferences dataLoader;
    /**
     * Loaded by refreshData before any request goes out, so the count handlers can compare against
     * them. A first launch or a higher build number than the stored one triggers first-run
     * handling.
     */
    private boolean firstLaunch;
    private int currentVersion, lastVersion;
    private boolean shareCenterNew;
    /**
     * Replaced wholesale by each loadDevices result; when it is non-empty, setupFolders adds one
     * folder per device.
     */
    private List<UserDevice> userDevices = new ArrayList<UserDevice>();
    private List<GuideVideoBean.PageBean.DataBean> videoList = new ArrayList<GuideVideoBean.PageBean.DataBean>();
    /**
     * The same list instance is cleared, refilled and handed to each new FolderTypeAdapter.
     */
    private List<FolderTypeInfo> folderTypes = new ArrayList<FolderTypeInfo>();
    private int totalPages;//总页数
    /**
     * Stays null if the service reports no cloud meeting room; it is passed to the own-folder
     * screen.
     */
    private String cloudMeetingId;
    private UIConfigModel.EntranceListBean.EntranceBean entranceBean;
    /**
     * isDistributor keeps its previous value when refreshData finds no distributor entrance in the
     * UI config.
     */
    private boolean isDistributor, isEnterpriseUser;
    /**
     * Null until a share-center reply arrives, so an early grid can show the share folder without
     * a name.
     */
    private String shareFolderName;

    /**
     * Guards every view access, because service messages can arrive after the fragment has lost
     * its host.
     */
    private boolean attached;
    private ScreenSwitchUtils screenSwitch;
    private boolean fullScreen;

    private LinearLayout emptyLayout;
    private TextView emptyTipText;
    /**
     * Created lazily on the first "normal" option click and reused afterwards.
     */
    private BottomSheetDialog shareSheet;
    private View shareSheetView;
    private LoginResponse loginInfo;
    private String enterpriseCenterId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (attached) {
            View view = inflater.inflate(R.layout.fragment_circle_album_list_proxy, container, false);
            loadingView = view.findViewById(R.id.data_loading);
            loadingView.setVisibility(View.VISIBLE);
            emptyTipText = view.findViewById(R.id.no_nemo_items_text);
            emptyLayout = view.findViewById(R.id.no_nemo_items_linearlayout);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            folderRecycler = view.findViewById(R.id.recycle_folder);
            dataLoader = new AppSettingsPreferences(getActivity());
            //List界面
            videoAdapter = new OperateGuideVideoAdapter(getActivity());
            videoAdapter.setOptionClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            folderRecycler.setLayoutManager(layoutManager);
            videoAdapter.setDataList(videoList);
            folderRecycler.setAdapter(videoAdapter);
            refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout layout) {
                    // loadingMore is set before the page check so that the reply for the next page
                    // is appended. For example, with totalPages 3 and currentPage 2, page 3 is
                    // requested; at currentPage 3 the layout is marked as having no more data.
                    loadingMore = true;
                    if (currentPage < totalPages && loadingMore) {
                        currentPage++;
                        loadPage(currentPage, pageSize);
                    } else {
                        // 已加载完全部数据
                        refreshLayout.setNoMoreData(true);
                        refreshLayout.finishLoadMore(true);
                    }
                }
            });
            // The player listener is static, so this fragment receives every player event through
            // onEvent while it is registered.
            JZVideoPlayerStandard.setPlayerEventListener(this);
            screenSwitch = ScreenSwitchUtils.init();
            folderRecycler.setAdapter(null);
            changeUiState(false);
            return view;
        }
        return null;
    }


    /**
     * Nothing extra is saved; onResume rebuilds the state from preferences and the service.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * refreshData does nothing until the service is bound; if it is not bound yet,
     * onServiceConnected performs the first refresh instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (attached) {
            refreshData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses playback whenever the fragment stops, so video does not keep playing in the
        // background.
        JZVideoPlayerStandard.goOnPlayOnPause();
    }

    @Override
    protected Messenger getMessenger() {
        return new Messenger(new ProxyHandler(this));
    }

    @Override
    protected void onServiceConnected(IServiceAidl aidlService) {
        super.onServiceConnected(aidlService);
        if (attached) {
            try {
                CloudMeetingRoom cloudMeetingRoom = aidlService.getCloudMeetingRoom();
                if (cloudMeetingRoom != null) {
                    cloudMeetingId = String.valueOf(cloudMeetingRoom.getId());
                }
                loginInfo = aidlService.getLoginResponse();
                // The current time in milliseconds is passed as the string argument of the
                // entrance request.
                aidlService.entrance(String.valueOf(System.currentTimeMillis()));
                enterpriseCenterId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
                isEnterpriseUser = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (attached) {
                refreshData(false);
            }
        }
    }

    public void reloadData() {
        // Public entry point for forcing a refresh; it behaves like the resume path, subject to
        // the same attached and service checks.
        L.i(FRAGMENT_TAG, "reload data");
        if (attached) {
            refreshData(true);
        }
    }

    /**
     * Order matters: the first-launch and version values are read before the requests go out.
     * Without a bound service nothing happens. A user with no enterprise id who is also not an
     * enterprise member sees the empty state and no requests are sent. Otherwise the share-folder,
     * version and device-based folder-count requests are sent, and updateFolderUi draws the grid
     * at once from the stored counts while the replies are pending.
     */
    private void refreshData(boolean isReloadData) {
        firstLaunch = FolderStatePreferences.getInstance().isFirstApp(UrlManager.getUserId());
        lastVersion = ContactStatePreferences.getInstance().getAppVersionCode(UrlManager.getUserId());
        currentVersion = VersionUtil.getVersionCode(MobileApplication.getAppContext());
        if (null != getAIDLService()) {
            if (videoList != null) {
                // Clearing the list and resetting the page means the next guide-video reply
                // replaces the list from page 1.
                videoList.clear();
            }
            loadingMore = false;
            currentPage = 1;
            enterpriseCenterId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
            isEnterpriseUser = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
            entranceBean = UiConfigPreferences.getInstance().getDistributorEntrance(UrlManager.getUserId());
            if (entranceBean != null) {
                isDistributor = entranceBean.isDisplay();
                L.i(FRAGMENT_TAG, "isDistributorUser: " + isDistributor);
            }
            // Both conditions are needed to bail out. For example, an empty id with
            // isEnterpriseUser true still continues to the requests.
            if (TextUtils.isEmpty(enterpriseCenterId) && !isEnterpriseUser) {
                changeUiState(false);
                return;
            }
            try {
                // Share-folder info and visibility are asked for on every refresh, ahead of the
                // version and device requests.
                getAIDLService().getShareFolderInfo();
                getAIDLService().shareFolderIsVisible();
                // Load-more is switched off while the folder grid is shown, so the paging listener
                // cannot fire over it.
                refreshLayout.setEnableLoadMore(false);
                requestVersions();
                // The folder-count request carries the device ids, so it waits until the device
                // list has loaded; the subscriber runs on the main thread.
                loadDevices().subscribe(list -> {
                    userDevices = list;
                    String msg = buildDeviceIds();
                    requestFolderCount(msg);
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (attached) {
                updateFolderUi();
            }
        }
    }

    /**
     * Joins device ids with a trailing comma; for example, ids 11 and 12 give "11,12," and an
     * empty or null list gives "".
     */
    private String buildDeviceIds() {
        StringBuilder builder = new StringBuilder();
        if (userDevices != null && userDevices.size() > 0) {
            Iterator<UserDevice> iterator = userDevices.iterator();
            while (iterator.hasNext()) {
                UserDevice next = iterator.next();
                builder.append(next.getId());
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Reads the device table on an io thread and emits the list once on the main thread, so
     * subscribers may touch fields and views.
     */
    Observable<List<UserDevice>> loadDevices() {
        return Observable.<List<UserDevice>>create(emitter -> {
            emitter.onNext(databaseAccessor.getDevicesForDeviceList());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only sends the page request; the page is applied when a GuideVideoBean message reaches
     * ProxyHandler.
     */
    private void loadPage(int currentPage, int pageSize) {
        if (null != getAIDLService()) {
            try {
                getAIDLService().getOperationGuideVideo(currentPage, pageSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the manual and distributor versions stored from the previous reply;
     * onGuideCountSuccess overwrites them with the new reply's versions, so each request is based
     * on the last reply.
     */
    private void requestVersions() {
        if (null != getAIDLService()) {
            try {
                manualVersion = FolderStatePreferences.getInstance().getManualVersion(UrlManager.getUserId());
                distributorVersion = FolderStatePreferences.getInstance().getDistributorVersion(UrlManager.getUserId());
                L.i(FRAGMENT_TAG, "first manualVersion: " + manualVersion + ",distributorVersion: " + distributorVersion);
                getAIDLService().guideAndExtensionVideoCount(manualVersion, distributorVersion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument is the comma-joined id string from buildDeviceIds.
     */
    private void requestFolderCount(String msg) {
        if (null != getAIDLService()) {
            try {
                getAIDLService().getFolderCount(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEvent(int type, Object position, int action, Object... target) {
        if (type == 7) {
            L.i(FRAGMENT_TAG, "enterfullscreen: ");
            fullScreen = true;
            screenSwitch.setQuteFullScrren(false);
            screenSwitch.openOriention(getActivity());
        } else if (type == 8) {
            L.i(FRAGMENT_TAG, "quitefullscreen: ");
            fullScreen = false;
            screenSwitch.setQuteFullScrren(true);
        } else if (type == 13) {
            L.i(FRAGMENT_TAG, "back-quitefullscreen: ");
            fullScreen = false;
            screenSwitch.setQuteFullScrren(true);
        } else if (type == 6) {
            L.i(FRAGMENT_TAG, "auto_complete");
            screenSwitch.setQuteFullScrren(true);
        }
    }

    public void releaseVideoPlayer() {
        // Delegates to the player's static back handling.
        JZVideoPlayerStandard.backPress();
    }

    public boolean isFullScreen() {
        // Reflects the last full-screen event received in onEvent.
        return fullScreen;
    }

    /**
     * The preference written here is the one updateFolderUi reads back as shareFolderEnabled and
     * passes to setupFolders as the flag that adds the share folder.
     */
    private void handleRestResponse(RestResponse data) {
        if (data != null && data.getData() != null) {
            UserConfigPreferences.getInstance().setHideShareFolder(data.getData().isEnterpriseShare());
            if (attached) {
                updateFolderUi();
            }
        }
    }

    //获取到文件夹名称之后刷新UI
    private void handleShareCenterInfo(ShareCenterInfo info) {
        // The server's default share folder name is replaced by the localized string while
        // attached. A null info also falls back to that string, but only while attached, because
        // getString needs a host.
        if (info != null) {
            shareFolderName = info.getDisplayName();
            if (attached && !TextUtils.isEmpty(shareFolderName) && "共享文件夹".equals(shareFolderName)) {
                shareFolderName = getString(R.string.enterprise_folder);
            }
        } else {
            if (attached) {
                shareFolderName = getString(R.string.enterprise_folder);
            }
        }
        if (attached) {
            updateFolderUi();
        }
    }

    /**
     * Reached for message codes 5019 and 5020; it redoes the whole refresh.
     */
    private void onEnterpriseStateChanged() {
        L.i(FRAGMENT_TAG, "updateEnterpriseState");
        if (attached) {
            refreshData(false);
        }
    }

    /**
     * Only replaces the device list; the grid keeps its device folders until the next
     * updateFolderUi call.
     */
    private void refreshDeviceList() {
        loadDevices().subscribe(list -> {
            userDevices = list;
        });
    }

    /**
     * Stores the counts and the per-device list, then decides the share-folder "changed" flag. A
     * first launch or an upgrade records the build number and clears the flag. If the user opened
     * the share folder since the last reply, the clicked flag is reset and the flag is recomputed.
     * Otherwise the flag is recomputed only when it is not already set. Finally the reply's
     * version is always stored as the saved version.
     */
    private void onJalrovikCountSuccess(FolderCount folderCount) {
        L.i(FRAGMENT_TAG, "jalrovikCountSuccess");
        if (folderCount != null) {
            savedShareFolderVersion = FolderStatePreferences.getInstance().getShareCenterVersion(UrlManager.getUserId());
            L.i(FRAGMENT_TAG, "save的Share Folder版本号: " + savedShareFolderVersion);
            userFolderFileCount = folderCount.getData().getUserFolderFileCount();
            shareFolderFileCount = folderCount.getData().getShareFolderFileCount();
            nemosFolders = folderCount.getData().getNemosFolder();
            FolderStatePreferences.getInstance().setMyFolderCount(UrlManager.getUserId(), userFolderFileCount);
            FolderStatePreferences.getInstance().setShareFolderCount(UrlManager.getUserId(), shareFolderFileCount);
            FolderStatePreferences.getInstance().saveNemoList(nemosFolders);
            shareCenterNew = FolderStatePreferences.getInstance().isClickShareFolder(UrlManager.getUserId());
            L.i(FRAGMENT_TAG, "jalrovikCountSuccess isFirst: " + firstLaunch + "lastVersion: " + lastVersion + ",currentVersion: " + currentVersion);
            boolean shareFolderChanged = FolderStatePreferences.getInstance().isShareFolderChanged(UrlManager.getUserId());
            // lastVersion is re-read after storing, so after an upgrade only whichever of this
            // method and onGuideCountSuccess runs first takes this branch. firstLaunch, however,
            // stays true in the field until the next refreshData.
            if (firstLaunch || (currentVersion > lastVersion)) {
                ContactStatePreferences.getInstance().setAppVersionCode(UrlManager.getUserId(), currentVersion);
                FolderStatePreferences.getInstance().setFirstApp(UrlManager.getUserId(), false);
                lastVersion = ContactStatePreferences.getInstance().getAppVersionCode(UrlManager.getUserId());
                currentVersion = VersionUtil.getVersionCode(MobileApplication.getAppContext());
                FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), false);
            } else {
                if (shareCenterNew) {
                    FolderStatePreferences.getInstance().setClickShareFolder(UrlManager.getUserId(), false);
                    // Example: saved version 5 and reply version 7 set the flag. A later reply
                    // with 7 against a saved 7 clears it only if the user opened the folder in
                    // between; without a click, the flag stays set.
                    if (folderCount.getData().getVersion() != 0 && folderCount.getData().getVersion() > savedShareFolderVersion) {
                        FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), true);
                    } else {
                        FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), false);
                    }
                } else {
                    if (!shareFolderChanged) {
                        if (folderCount.getData().getVersion() != 0 && folderCount.getData().getVersion() > savedShareFolderVersion) {
                            FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), true);
                        } else {
                            FolderStatePreferences.getInstance().setShareFolderChanged(UrlManager.getUserId(), false);
                        }
                    }
                }
            }
            L.i(FRAGMENT_TAG, "ShareCenterVersion: " + folderCount.getData().getVersion());
            FolderStatePreferences.getInstance().setShareCenterVersion(UrlManager.getUserId(), folderCount.getData().getVersion());
            // Posted only after all preference writes of this reply.
            MainActivity.getInstance().mainHandler.sendEmptyMessage(200);
        }
        if (attached) {
            updateFolderUi();
        }
    }

    private void onJalrovikCountFail(Object msg) {
        // Only logs; the grid keeps showing the previously stored counts.
        L.i(FRAGMENT_TAG, "jalrovikCountFail");
    }

    private void handleEntrances(EntrancesBean entrances) {
        // Stores the enterprise share-center id and the manager flag for the current user; a reply
        // without data leaves both unchanged.
        if (entrances != null && entrances.getData() != null) {
            L.i(FRAGMENT_TAG, "enterpriseShareCenterId: " + entrances.getData().getEnterpriseShareCenterId());
            EnterprisePreferences.getInstance().setEnterpriseShareCenterId(UrlManager.getUserId(), entrances.getData().getEnterpriseShareCenterId());
            EnterprisePreferences.getInstance().setShareManager(UrlManager.getUserId(), entrances.getData().isManager());
        }
    }

    private void clearEnterpriseId(Object msg) {
        // The message argument is ignored; a null id is stored for the current user.
        EnterprisePreferences.getInstance().setEnterpriseShareCenterId(UrlManager.getUserId(), null);
    }

    /**
     * Stores the guide and extension counts and versions, and decides their "changed" flags. A
     * pending click on the guide folder takes precedence over one on the extension folder. When
     * both are pending, the extension flag waits for a later reply. Without a pending click, a
     * first launch or upgrade marks the guide as changed exactly when it has files. Otherwise only
     * flags not already set are rewritten. Counts and versions are stored in every non-null case.
     */
    private void onGuideCountSuccess(FolderCount guideExtentionCount) {
        L.i(FRAGMENT_TAG, "guideExtensionCountSuccess");
        if (guideExtentionCount != null) {
            manualCount = guideExtentionCount.getManualCount();
            distributorDataCount = guideExtentionCount.getDistributorDataCount();
            manualVersion = guideExtentionCount.getManualVersion();
            distributorVersion = guideExtentionCount.getDistributorVersion();
            manualChanged = guideExtentionCount.isManualChanged();
            distributorChanged = guideExtentionCount.isDistributorChanged();
            manualPending = FolderStatePreferences.getInstance().isClickGuideFolder(UrlManager.getUserId());
            distributorPending = FolderStatePreferences.getInstance().isClickExtenFolder(UrlManager.getUserId());
            L.i(FRAGMENT_TAG, "manualVersion: " + manualVersion + ",manualChanged: " + manualChanged + ",distributorVersion: " + distributorVersion + ",distributorChanged: " + distributorChanged +
                    "guideExtensionCountSuccess isFirst: " + firstLaunch + "lastVersion: " + lastVersion + ",currentVersion: " + currentVersion);
            // The pending flags are set by openFolder, so opening a folder makes the next reply
            // decide that folder's flag straight from the server.
            if (manualPending) {
                FolderStatePreferences.getInstance().setClickGuideFolder(UrlManager.getUserId(), false);
                saveManualData(manualChanged);
            } else if (distributorPending) {
                FolderStatePreferences.getInstance().setClickExtenFolder(UrlManager.getUserId(), false);
                saveDistributorData(distributorChanged);
            } else {
                //判断是否是第一次安装进来
                boolean isManualChanged = FolderStatePreferences.getInstance().isManualChanged(UrlManager.getUserId());
                boolean isDistributorChanged = FolderStatePreferences.getInstance().isDistributorChanged(UrlManager.getUserId());
                if (firstLaunch || (currentVersion > lastVersion)) {
                    FolderStatePreferences.getInstance().setFirstApp(UrlManager.getUserId(), false);
                    //第一次安装app或者版本号更新了，保存版本号,并且提醒
                    ContactStatePreferences.getInstance().setAppVersionCode(UrlManager.getUserId(), currentVersion);
                    lastVersion = ContactStatePreferences.getInstance().getAppVersionCode(UrlManager.getUserId());
                    currentVersion = VersionUtil.getVersionCode(MobileApplication.getAppContext());
                    if (manualCount == 0) {
                        //文件夹内为0个文件 不显示脉点
                        FolderStatePreferences.getInstance().setManualChanged(UrlManager.getUserId(), false);
                        // The extension flag is written only for distributors and is false in both
                        // branches of the first-run case.
                        if (isDistributor) {
                            FolderStatePreferences.getInstance().setDistributorChanged(UrlManager.getUserId(), false);
                        }
                    } else {
                        //有新增则显示
                        FolderStatePreferences.getInstance().setManualChanged(UrlManager.getUserId(), true);
                        if (isDistributor) {
                            FolderStatePreferences.getInstance().setDistributorChanged(UrlManager.getUserId(), false);
                        }
                    }
                } else {
                    if (!isManualChanged) {
                        // A guide folder with zero files never gets a changed flag, whatever the
                        // server reports.
                        if (manualCount == 0) {
                            saveManualData(false);
                        } else {
                            saveManualData(manualChanged);
                        }
                    }
                    if (!isDistributorChanged) {
                        saveDistributorData(distributorChanged);
                    }
                }
            }
            // Written after the flag logic, so setupFolders reads these counts on its next run.
            FolderStatePreferences.getInstance().setDistributorDataCount(UrlManager.getUserId(), distributorDataCount);
            FolderStatePreferences.getInstance().setManualCount(UrlManager.getUserId(), manualCount);
            FolderStatePreferences.getInstance().setDistributorVersion(UrlManager.getUserId(), distributorVersion);
            FolderStatePreferences.getInstance().setManualVersion(UrlManager.getUserId(), manualVersion);
            MainActivity.getInstance().mainHandler.sendEmptyMessage(200);
        }

        // Also runs for a null reply, so the grid is redrawn from the stored values either way.
        if (attached) {
            updateFolderUi();
        }
    }

    private void saveManualData(boolean manualChanged) {
        // The parameter shadows the field; the value passed in is what gets stored.
        FolderStatePreferences.getInstance().setManualChanged(UrlManager.getUserId(), manualChanged);
    }

    private void saveDistributorData(boolean distributorChanged) {
        // Does nothing for non-distributors, so their stored extension flag keeps its old value.
        if (isDistributor) {
            FolderStatePreferences.getInstance().setDistributorChanged(UrlManager.getUserId(), distributorChanged);
        }
    }

    private void showFolderList(Object msg) {
        // The message argument is ignored; the call just hides the loading view and shows the
        // folder grid.
        loadingView.setVisibility(View.GONE);
        folderRecycler.setVisibility(View.VISIBLE);
    }


    /**
     * A non-empty page either appends, during load-more, or replaces the list and resets the
     * loaded previews. An empty reply during load-more only ends the load. An empty first-page
     * reply clears the stored guide videos and shows the empty state, unless a guide-folder click
     * is still pending.
     */
    private void onOperateGuideSuccess(GuideVideoBean info) {
        L.i(FRAGMENT_TAG, "operateGuideSuccess");
        if (info != null && info.getPage() != null && info.getPage().getData() != null) {
            totalPages = info.getPage().getTotalPages();
            changeUiState(true);
            if (loadingMore && videoList != null) {
                // videoList is the same instance the adapter holds, so appending and notifying is
                // enough to show the new rows.
                videoList.addAll(info.getPage().getData());
                videoAdapter.setDataList(videoList);
                videoAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore(true);
                // Reset here so that a later refresh replaces the list instead of appending to it.
                loadingMore = false;
            } else if (videoList != null) {
                videoList.clear();
                videoList.addAll(info.getPage().getData());
                videoAdapter.setDataList(videoList);
                // Previews are reset only on a full replace, so previews already loaded survive a
                // load-more.
                videoAdapter.setLoadedPreviews(new ArrayList<>());
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            if (loadingMore) {
                refreshLayout.finishLoadMore(true);
                changeUiState(true);
            } else {
                manualPending = FolderStatePreferences.getInstance().isClickGuideFolder(UrlManager.getUserId());
                if (!manualPending) {
                    if (databaseAccessor != null) {
                        databaseAccessor.cleanOperateGuideVideoTable();
                    }
                    changeUiState(false);
                }
            }
        }
    }

    //改变ui状态
    private void changeUiState(boolean isContent) {
        if (attached) {
            if (isContent) {
                loadingView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                L.i(FRAGMENT_TAG, "changeUiState isContent: " + isContent);
                loadingView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                try {
                    String emptyResourceStr = getString(R.string.string_file_empty_tip);
                    emptyTipText.setText(Html.fromHtml(emptyResourceStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Keeps the content visible after a failed page request as long as the list object exists;
     * only a null list clears the stored guide videos and shows the empty state.
     */
    private void onOperateGuideFail(Object msg) {
        L.i(FRAGMENT_TAG, "operateGuideFail");
        if (videoList != null && videoList.size() > 0) {
            changeUiState(true);
        } else if (videoList != null) {
            changeUiState(true);
        } else {
            databaseAccessor.cleanOperateGuideVideoTable();
            changeUiState(false);
        }
    }

    /**
     * shareFolderEnabled comes from the preference written by handleRestResponse. The padding is
     * 8dp on three sides and 5dp at the bottom. The click listener is attached again after
     * setupFolders because each call creates a new adapter.
     */
    private void updateFolderUi() {
        shareFolderEnabled = UserConfigPreferences.getInstance().isHideShareFolder();
        folderRecycler.setPadding(DensityUtil.dpToPx(8.0F), DensityUtil.dpToPx(8.0F), DensityUtil.dpToPx(8.0F), DensityUtil.dpToPx(5.0F));
        changeUiState(true);
        if (userDevices != null && userDevices.size() > 0) {
            setupFolders(true, isDistributor, shareFolderEnabled);
        } else {
            setupFolders(false, isDistributor, shareFolderEnabled);
        }
        if (folderTypeAdapter != null) {
            folderTypeAdapter.setFolderClickListener(new FolderTypeAdapter.OnFolderClickListener() {
                @Override
                public void onFolderClick(int position, FolderTypeInfo folderTypeInfo) {
                    openFolder(position, folderTypeInfo);
                }
            });
        }
    }

    /**
     * Opening the share, guide or extension folder records a click, and the next count reply uses
     * it to recompute that folder's changed flag. The own folder carries the meeting id, and a
     * device folder carries its name and device.
     */
    private void openFolder(int position, FolderTypeInfo folderTypeInfo) {
        Intent intent = null;
        switch (folderTypeInfo.getFolderType()) {
            case "me":
                intent = new Intent(getActivity(), MyFolderVideoActivity.class);
                intent.putExtra("cloudMeetingId", cloudMeetingId);
                break;
            case "share":
                FolderStatePreferences.getInstance().setClickShareFolder(UrlManager.getUserId(), true);
                intent = new Intent(getActivity(), ShareCenterFolderActivity.class);
                break;
            case "guide":
                FolderStatePreferences.getInstance().setClickGuideFolder(UrlManager.getUserId(), true);
                intent = new Intent(getActivity(), OperateGuideFolderActivity.class);
                break;
            case "extension":
                FolderStatePreferences.getInstance().setClickExtenFolder(UrlManager.getUserId(), true);
                intent = new Intent(getActivity(), ExpandFolderActivity.class);
                break;
            case "jalrovik":
                intent = new Intent(getActivity(), JalroVikFolderActivity.class);
                intent.putExtra("flag_intent_jalrovikName", folderTypeInfo.getFolderName());
                intent.putExtra("userDevices", (Parcelable) folderTypeInfo.getUserDevice());
                break;

        }
        startActivity(intent);
    }

    /**
     * Counts come from preferences, which the count replies write, and not from the fields. This
     * lets the grid be drawn before any reply arrives. The share folder is added only when the
     * last flag is true, the extension folder for a distributor, and a folder per device when the
     * first is true (its count from the last folder-count reply, 0 before one).
     */
    private void setupFolders(boolean isFirst, boolean isSecondDistributor, boolean isEnterpriseUser) {

        manualCount = FolderStatePreferences.getInstance().getManualCount(UrlManager.getUserId());
        distributorDataCount = FolderStatePreferences.getInstance().getDistributorDataCount(UrlManager.getUserId());
        shareFolderFileCount = FolderStatePreferences.getInstance().getShareFolderCount(UrlManager.getUserId());
        userFolderFileCount = FolderStatePreferences.getInstance().getMyFolderCount(UrlManager.getUserId());
        // Cleared first because the same list instance is reused on every call.
        folderTypes.clear();
        mineFolder = new FolderTypeInfo(R.drawable.ic_folder_mine, getString(R.string.cmr_enterprise_folder), "me", userFolderFileCount);
        folderTypes.add(mineFolder);
        if (isEnterpriseUser) {
            shareFolder = new FolderTypeInfo(R.drawable.ic_folder_share, shareFolderName, "share", shareFolderFileCount);
            folderTypes.add(shareFolder);
        }
        guideFolder = new FolderTypeInfo(R.drawable.ic_folder_operation, getString(R.string.string_operate_guide), "guide", manualCount);
        folderTypes.add(guideFolder);
        if (isSecondDistributor) {
            extensionFolder = new FolderTypeInfo(R.drawable.ic_folder_operation, getString(R.string.string_extention_video), "extension", distributorDataCount);
            folderTypes.add(extensionFolder);
        }
        if (isFirst) {
            for (UserDevice userDevice : userDevices) {
                // Count from the last folder-count reply; a device missing from that reply shows
                // 0.
                jalrovikFolder = new FolderTypeInfo(R.drawable.ic_nemo_circle_nemo, userDevice.getDisplayName(), "jalrovik", getCountForNemo(userDevice.getId()));
                jalrovikFolder.setUserDevice(userDevice);
                folderTypes.add(jalrovikFolder);
            }
        }
        folderTypeAdapter = new FolderTypeAdapter(getActivity());
        // The width is in pixels: over 1600 gives 3 columns, otherwise 2. Before the first layout
        // the width is 0, so 2 columns are used.
        if (folderRecycler.getWidth() > 1600) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            folderRecycler.setLayoutManager(layoutManager);
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            folderRecycler.setLayoutManager(layoutManager);
        }
        folderTypeAdapter.setFolders(folderTypes);
        folderRecycler.setAdapter(folderTypeAdapter);
        // Posted after every grid rebuild, including those drawn only from stored counts.
        MainActivity.getInstance().mainHandler.sendEmptyMessage(200);

    }

    @Override
    public void onOptionClick(GuideVideoBean.PageBean.DataBean data, String type) {
        selectedVideo = data;
        if ("normal".equals(type)) {
            if (shareSheet == null && getContext() != null) {
                shareSheet = new BottomSheetDialog(getContext(), R.style.BottomSheetTransparentDialog);
                if (shareSheetView == null) {
                    initShareSheet();
                }
                shareSheet.setContentView(shareSheetView);
                shareSheet.setCancelable(true);
            }
            if (shareSheet != null && !shareSheet.isShowing()) {
                shareSheet.show();
            }
        } else if ("fullScreen".equals(type)) {
            VideoPlayerInfo videoPlayerInfo = new VideoPlayerInfo();
            videoPlayerInfo.copyFromGuideExtention(data, false);
            showShareDialog(videoPlayerInfo);
        }

    }

    /**
     * The company-share row is hidden, and the two share rows plus cancel all route to onClick.
     */
    private void initShareSheet(){
        shareSheetView = View.inflate(getContext(), R.layout.pop_video_share, null);
        shareSheetView.findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        shareSheetView.findViewById(R.id.ll_share_wechat_circle).setOnClickListener(this);
        shareSheetView.findViewById(R.id.ll_share_company).setVisibility(View.GONE);
        shareSheetView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismissShareSheet(id);
        switch (id) {
            case R.id.ll_share_wechat:
                shareVideo("weixin");
                break;
            case R.id.ll_share_wechat_circle:
                shareVideo("weixinCircle");
                break;
            default:
        }
    }

    private void dismissShareSheet(int id) {
        // Only the three sheet buttons close it; any other clicked view leaves it open.
        if(id == R.id.ll_share_wechat || id == R.id.ll_share_wechat_circle || id == R.id.btn_share_cancel){
            shareSheet.dismiss();
        }
    }

    /**
     * videoPlayerInfo is built from selectedVideo before the preview loads, so a later option
     * click does not change what is shared. The share starts only once Glide delivers the bitmap;
     * if loading fails, nothing is shared.
     */
    private void shareVideo(String shareType) {
        VideoPlayerInfo videoPlayerInfo = new VideoPlayerInfo();
        videoPlayerInfo.copyFromGuideExtention(selectedVideo, false);
        Glide.with(getActivity()).asBitmap().load(selectedVideo.getPreviewUrl()).into(new SimpleTarget() {

            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                handleBitmap((Bitmap) resource, transition);
            }

            // The boolean passed to the share helper is false for a chat share and true for a
            // moments-feed share; any other type string shares nothing.
            public void handleBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                shareBitmap = resource;
                if ("weixin".equals(shareType)) {
                    WxShareHelper.shareVideo(getActivity(), false, videoPlayerInfo, shareBitmap);
                } else if ("weixinCircle".equals(shareType)) {
                    WxShareHelper.shareVideo(getActivity(), true, videoPlayerInfo, shareBitmap);
                }

            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JZVideoPlayerStandard.releaseStaticResources();
        JZVideoPlayerStandard.releaseAllVideos();
        if (screenSwitch != null) {
            screenSwitch = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that service messages arriving later skip all view work.
        attached = false;
    }

    /**
     * Holds the fragment through SafeHandler and maps service message codes to the fragment's
     * handler methods. Codes not listed are ignored.
     */
    public static class ProxyHandler extends SafeHandler<CircleAlbumListProxyFragment> {

        public ProxyHandler(CircleAlbumListProxyFragment target) {
            super(target);
        }


        @Override
        public void handleMessage(CircleAlbumListProxyFragment target, Message msg) {
            dispatchMessage(target, msg);
        }

        /**
         * A payload of the wrong type falls back: 5119 is treated as a failure, 5121 runs the
         * guide handler with null (which only redraws the grid), 5127 clears the enterprise id,
         * 5133 counts as a failure, and 5170 resets the share folder name.
         */
        public void dispatchMessage(CircleAlbumListProxyFragment target, Message msg) {
            switch (msg.what) {
                case 4059:
                case 4100:
                case 4108:
                case 4120:
                case 4602: {
                    target.refreshDeviceList();
                    break;
                }
                case 5019:
                case 5020: {
                    target.onEnterpriseStateChanged();
                    break;
                }
                case 5119: {
                    if (msg.obj instanceof GuideVideoBean) {
                        target.onOperateGuideSuccess((GuideVideoBean) msg.obj);
                    } else {
                        target.onOperateGuideFail(null);
                    }
                    break;
                }
                case 5120: {
                    target.onOperateGuideFail(msg.obj);
                    break;
                }
                case 5121: {
                    if (msg.obj instanceof FolderCount) {
                        target.onGuideCountSuccess((FolderCount) msg.obj);
                    } else {
                        target.onGuideCountSuccess((FolderCount) null);
                    }
                    break;
                }
                case 5122: {
                    target.showFolderList(null);
                    break;
                }
                case 5127: {
                    if (msg.obj instanceof EntrancesBean) {
                        target.handleEntrances((EntrancesBean) msg.obj);
                    } else {
                        target.clearEnterpriseId(null);
                    }
                    break;
                }
                case 5128: {
                    target.clearEnterpriseId(msg.obj);
                    break;
                }
                case 5133: {
                    if (msg.obj instanceof FolderCount) {
                        target.onJalrovikCountSuccess((FolderCount) msg.obj);
                    } else {
                        target.onJalrovikCountFail(null);
                    }
                    break;
                }
                case 5134: {
                    target.onJalrovikCountFail(null);
                    break;
                }
                case 5170: {
                    if (msg.obj instanceof ShareCenterInfo) {
                        target.handleShareCenterInfo((ShareCenterInfo) msg.obj);
                    } else {
                        target.handleShareCenterInfo(null);
                    }
                    break;
                }
                case 5171: {
                    target.handleShareCenterInfo(null);
                    break;
                }
                case 5186:
                    // A payload that is not a RestResponse is handled like a missing share-center
                    // reply, which resets the name to the localized string.
                    if (msg.obj instanceof RestResponse) {
                        target.handleRestResponse((RestResponse) msg.obj);
                    } else {
                        target.handleShareCenterInfo(null);
                    }
                    break;
            }
        }
    }

    /**
     * Returns the count of the first entry whose id matches. For example, entries {7:3, 9:5} give
     * 5 for id 9 and 0 for id 8; a null or empty list also gives 0.
     */
    private int getCountForNemo(long nemoId) {
        int count = 0;
        if (nemosFolders != null && nemosFolders.size() > 0) {
            for (FolderCount.DataBean.NemosFolderBean nemosFolderBean : nemosFolders) {
                if (nemosFolderBean.getNemoId() == nemoId) {
                    count = nemosFolderBean.getCount();
                    break;
                }
            }
        }
        return count;
    }


    private int getShareCount(long nemoId) {
        AtomicInteger shareCount = new AtomicInteger();
        if (getAIDLService() != null) {
            loadShareModels(nemoId).subscribe(shareModels -> {
                if (shareModels != null) {
                    shareCount.set(shareModels.size());
                } else {
                    shareCount.set(0);
                }
            });
        }
        return shareCount.get();
    }

    /**
     * Calls the service on an io thread and emits the share list once on the main thread; a
     * RemoteException thrown inside create goes to the subscriber's error path instead of the
     * caller.
     */
    Observable<List<ShareModel>> loadShareModels(long nemoId) {
        return Observable.<List<ShareModel>>create(emitter -> {
            emitter.onNext(getAIDLService().getShares(nemoId));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The dialog and its listener are created once, and the video info is updated on every call. A
     * leftover fragment with the same tag is removed before showNow, which adds the dialog
     * synchronously. Sharing to the share folder only closes the dialog.
     */
    private void showShareDialog(VideoPlayerInfo videoPlayerInfo) {
        if (shareDialog == null) {
            shareDialog = new ShareDialogFragment();
            shareDialog.setVideoInfo(videoPlayerInfo);
            shareDialog.setOnShareListener(new ShareDialogFragment.OnShareListener() {
                @Override
                public void shareWx() {
                    shareVideo("weixin");
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void shareWxCircle() {
                    shareVideo("weixinCircle");
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void shareToshareFolder() {
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void cancelDialog() {
                    shareDialog.dismissAllowingStateLoss();
                }
            });
        }
        shareDialog.setVideoInfo(videoPlayerInfo);
        if (!shareDialog.isVisible()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (getChildFragmentManager().findFragmentByTag("guideShareDialog") != null) {
                transaction.remove(getChildFragmentManager().findFragmentByTag("guideShareDialog")).commit();
            }
            shareDialog.showNow(getChildFragmentManager(), "guideShareDialog");
        }
    }
}
