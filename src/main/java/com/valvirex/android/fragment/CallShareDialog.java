/*
 * Shows the in-call share menu with four entries (screen, photo, whiteboard and screenshot) in a
 * bottom grid, and turns taps into share commands for the call activity. Attaching resolves the
 * activity's command handler and the shared CallViewModel. onViewCreated builds the grid and
 * observes streams that enable entries and show or hide the photo entry. The sorted item list is
 * the state shared by the observers, the adapter and the tap handler. A screenshot tap also plays
 * a camera click through a MediaPlayer that is created on first use and released in onDestroy.
 */
package com.valvirex.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.log.L;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallCommandHandler;
import com.valvirex.android.activity.call.CallEventHandler;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.activity.call.viewmodel.CallViewModel;
import com.valvirex.android.adapter.CallShareAdapter;
import com.valvirex.android.view.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dialog is its own listener for root clicks, grid touches and item taps.
 */
public class CallShareDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener, CallShareAdapter.OnItemClickListener {

    private static final String TAG = "CallShareDialog";

    /**
     * Kept in ShareType order. Observers change it in place and the adapter reads the same list.
     */
    private List<ShareItem> items;

    private Context context;

    private JalrovikCallActivity activity;

    private TextView titleView;

    private ConstraintLayout rootLayout;

    private RecyclerView recyclerView;

    private CallShareAdapter adapter;

    private CallCommandHandler commandHandler;

    private GridLayoutManager portraitLayoutManager;

    private GridLayoutManager landscapeLayoutManager;

    private ConstraintSet portraitConstraints;

    private ConstraintSet landscapeConstraints;

    private Configuration configuration;

    private CallViewModel viewModel;

    /**
     * Created on the first screenshot tap that finds the notification volume non-zero, then
     * reused; released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capacity matches the four entries. They are added in ShareType order already, so
        // this first sort leaves them in place.
        items = new ArrayList<>(4);
        items.add(new ShareItem(ShareType.SHARE_SCREEN));
        items.add(new ShareItem(ShareType.SHARE_PHOTO));
        items.add(new ShareItem(ShareType.SHARE_WHITE_BOARD));
        items.add(new ShareItem(ShareType.SHARE_SHORT_CAP));
        sortItems();
        // 4 columns in portrait, 6 in landscape. context was set by onAttach, which runs before
        // onCreate.
        portraitLayoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        landscapeLayoutManager = new GridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false);
        configuration = getResources().getConfiguration();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once the dialog window exists, it is set to full width and content height, pinned to the
        // bottom edge.
        Window window = getDialog()
                .getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }

    }

    /**
     * The framework's onAttach(Context) also calls this overload, so both can run and assign the
     * same values.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        Activity a = getActivity();
        // With a host other than JalrovikCallActivity, handler and view model stay null and taps
        // only dismiss.
        if (a instanceof JalrovikCallActivity) {
            this.activity = (JalrovikCallActivity) a;
            this.commandHandler = this.activity.getCommandHandler();
            viewModel = ViewModelProviders.of(this.activity).get(CallViewModel.class);
        }
    }

    /**
     * Same resolution as the Activity overload; both obtain the one activity-scoped view model.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Activity a = getActivity();
        if (a instanceof JalrovikCallActivity) {
            this.activity = (JalrovikCallActivity) a;
            this.commandHandler = this.activity.getCommandHandler();
            viewModel = ViewModelProviders.of(this.activity).get(CallViewModel.class);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // These observers use the activity as owner and would outlive the dialog. This clears
        // every observer of that owner on each of the five streams observed in onViewCreated.
        if (viewModel != null && activity != null) {
            viewModel.getScreenShareEnabled().removeObservers(activity);
            viewModel.getPhotoShareEnabled().removeObservers(activity);
            viewModel.getPhotoShareVisible().removeObservers(activity);
            viewModel.getWhiteBoardEnabled().removeObservers(activity);
            viewModel.getShortCapEnabled().removeObservers(activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The landscape view is never shown, only cloned for its constraints, so both layouts must
        // share ids.
        View portrait = inflater.inflate(R.layout.dialog_call_menu, container);
        View landscape = inflater.inflate(R.layout.dialog_call_menu_land, null);
        rootLayout = portrait.findViewById(R.id.csl_call_menu);
        portraitConstraints = new ConstraintSet();
        portraitConstraints.clone(rootLayout);
        landscapeConstraints = new ConstraintSet();
        landscapeConstraints.clone((ConstraintLayout) landscape.findViewById(R.id.csl_call_menu));
        return portrait;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_call_menu);
        titleView = view.findViewById(R.id.tv_menu_title);
        titleView.setText(R.string.str_call_share_title);
        rootLayout.setOnClickListener(this);
        // Must follow the view lookups, because applyLayout uses them.
        applyLayout();

        // Each stream maps null to false. Only the photo entry can be hidden; the other three can
        // only be enabled or disabled.
        if (viewModel != null && activity != null) {
            viewModel.getScreenShareEnabled().observe(activity, enableDesktopShare -> {
                boolean enable = enableDesktopShare != null && enableDesktopShare;
                setItemEnabled(ShareType.SHARE_SCREEN, enable);
            });
            viewModel.getPhotoShareEnabled().observe(activity, enablePicShare -> {
                boolean enablePhotoShare = enablePicShare != null && enablePicShare;
                setItemEnabled(ShareType.SHARE_PHOTO, enablePhotoShare);
            });
            viewModel.getPhotoShareVisible().observe(activity, visiblePicShare -> {
                boolean visiblePhotoShare = visiblePicShare != null && visiblePicShare;
                updateItemPresence(ShareType.SHARE_PHOTO, visiblePhotoShare);
            });
            viewModel.getWhiteBoardEnabled().observe(activity, enableWhiteBoardShare -> {
                boolean enableWB = enableWhiteBoardShare != null && enableWhiteBoardShare;
                setItemEnabled(ShareType.SHARE_WHITE_BOARD, enableWB);
            });
            viewModel.getShortCapEnabled().observe(activity, visibleShortcut -> {
                boolean visibleShortCut = visibleShortcut != null && visibleShortcut;
                setItemEnabled(ShareType.SHARE_SHORT_CAP, visibleShortCut);
            });
        }

    }

    /**
     * Adds or removes one entry, then rebinds the whole grid. For example, hiding SHARE_PHOTO
     * moves SHARE_WHITE_BOARD from index 2 to 1. Showing it again appends a new, enabled item at
     * index 3, and sorting moves it back to 1.
     */
    private synchronized void updateItemPresence(ShareType type, boolean visible) {
        ShareItem item;
        if (visible) {
            item = findItem(type);
            if (item != null) {
                return;
            }
            item = new ShareItem(type);
            items.add(item);
            sortItems();
        } else {
            item = findItem(type);
            if (item != null) {
                items.remove(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setItemEnabled(ShareType type, boolean enable) {
        ShareItem item = findItem(type);
        // Only changed values cause a notify. A hidden entry is not found, so updates for it are
        // dropped.
        if (item != null && enable != item.isEnabled()) {
            item.setEnabled(enable);
            adapter.notifyItemChanged(items.indexOf(item));
        }
    }

    private ShareItem findItem(ShareType type) {
        for (ShareItem item : items) {
            if (item.getShareType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * sort item in list order
     */
    private void sortItems() {
        // Ordinals run from 0 to 3, so the subtraction cannot overflow.
        Collections.sort(items, (o1, o2) -> o1.getShareType().ordinal() - o2.getShareType().ordinal());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "newConfig: " + newConfig.orientation);
        this.configuration = newConfig;
        applyLayout();
    }

    private void applyLayout() {
        // Any non-portrait orientation gets the six-column setup.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(portraitLayoutManager);
            portraitConstraints.applyTo(rootLayout);
        } else {
            recyclerView.setLayoutManager(landscapeLayoutManager);
            landscapeConstraints.applyTo(rootLayout);
        }
        // A new adapter over the same list, so enabled states survive rotation.
        adapter = new CallShareAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setOnTouchListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // Every tap closes the menu first; without a handler nothing else happens.
        dismiss();
        if (commandHandler == null) {
            return;
        }
        // A stale position is logged with the whole list and then ignored.
        if (position < 0 || position >= items.size()) {
            L.i(TAG, "onItemClick--" + position + " menu size--" + items.size());
            for (ShareItem item : items) {
                L.i(TAG, "MoreItem:" + item.toString());
            }
            return;
        }
        ShareType type = items.get(position).getShareType();
        switch (type) {
            case SHARE_PHOTO:
                Bundle data = new Bundle();
                data.putBoolean("key_call_share_image_flag", true);
                commandHandler.handleCommand(CallEventHandler.SHARE_PICTURES, data);
                break;
            case SHARE_SCREEN:
                commandHandler.handleCommand(CallEventHandler.START_SCREEN_SHARE, null);
                break;
            case SHARE_WHITE_BOARD:
                // While sharing, a tap asks for confirmation first. The positive button sends
                // STOP_WHITEBOARD, the negative button does nothing, and the dialog is built with
                // setCancelable(false).
                if (viewModel.isWhiteBoardSharing()) {
                    new CustomAlertDialog(activity)
                            .builder()
                            .setTitle(activity.getString(R.string.exit_white_board_title))
                            .setMsg(activity.getString(R.string.exit_white_board_content))
                            .setPositiveButton(activity.getString(R.string.sure), v -> commandHandler.handleCommand(CallEventHandler.STOP_WHITEBOARD, null))
                            .setNegativeButton(activity.getString(R.string.cancel), v -> {

                            }).setCancelable(false).show();
                } else {
                    // Marks sharing as on before sending START_WHITEBOARD, so the next tap goes to
                    // the confirmation branch.
                    viewModel.setWhiteBoardSharing(true);
                    // Reuses the data variable declared in the SHARE_PHOTO case, because all cases
                    // of a switch share one scope.
                    data = new Bundle();
                    data.putBoolean("key_call_whiteboard_flag", true);
                    commandHandler.handleCommand(CallEventHandler.START_WHITEBOARD, data);
                }
                break;
            case SHARE_SHORT_CAP:
                // The click sound starts before the screenshot command is sent.
                playCameraClickSound();
                commandHandler.handleCommand(CallEventHandler.TAKE_SCREENSHOT, null);
                break;
        }
    }

    private void playCameraClickSound() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Plays only when the notification stream volume is non-zero.
        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            if (mediaPlayer == null) {
                // MediaPlayer.create returns null when the sound cannot be loaded, which is why
                // the next line checks for null; a later tap then tries to create it again.
                mediaPlayer = MediaPlayer.create(context, Uri.parse("/system/media/audio/ui/camera_click.ogg"));
            }
            if (mediaPlayer != null)
                mediaPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // The field is cleared first so nothing later touches a released player. A clip that
            // is still playing is released from its completion callback instead of being cut off.
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            if (player.isPlaying()) {
                player.setOnCompletionListener(MediaPlayer::release);
            } else {
                player.release();
            }
        }
    }

    /**
     * False before the fragment is added or before its dialog exists; otherwise it returns the
     * dialog's own showing state.
     */
    public boolean isShowing() {
        if (!isAdded()) {
            return false;
        } else {
            if (getDialog() == null) {
                return false;
            } else {
                return getDialog().isShowing();
            }
        }
    }

    /**
     * Declaration order is the on-screen order that sortItems enforces.
     */
    public enum ShareType {
        SHARE_SCREEN, SHARE_PHOTO, SHARE_WHITE_BOARD, SHARE_SHORT_CAP
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csl_call_menu) {
            dismiss();
            if (commandHandler != null) {
                commandHandler.handleCommand(CallEventHandler.MENU_DISMISSED, null);
            }
        }
    }

    /**
     * A cancel, such as by the back key, is separate from dismiss(), so MENU_DISMISSED is not
     * reported twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (commandHandler != null) {
            commandHandler.handleCommand(CallEventHandler.MENU_DISMISSED, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes only an ACTION_UP that reaches the RecyclerView itself, which closes the menu;
        // other actions pass through.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            if (commandHandler != null) {
                commandHandler.handleCommand(CallEventHandler.MENU_DISMISSED, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Per-entry state read by CallShareAdapter; entries start enabled.
     */
    public class ShareItem {

        private ShareType shareType;

        private boolean enabled = true;

        public ShareItem() {

        }

        public ShareItem(ShareType type) {
            this.shareType = type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enable) {
            this.enabled = enable;
        }

        public ShareType getShareType() {
            return shareType;
        }

        public void setShareType(ShareType type) {
            this.shareType = type;
        }

        @Override
        public String toString() {
            return "ShareItem{" +
                    "shareType=" + shareType +
                    ", enabled=" + enabled +
                    '}';
        }
    }
}
