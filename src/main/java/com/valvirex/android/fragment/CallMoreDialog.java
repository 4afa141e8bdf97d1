/*
 * Shows the in-call "more" menu as a bottom-anchored grid of actions and turns taps into commands
 * for the hosting call activity. Attaching resolves the activity's command handler and the shared
 * CallViewModel. onViewCreated then builds the grid and subscribes to view-model streams that set
 * each entry's enabled state, progress state, badge count and presence. The item list is the one
 * piece of state shared by the observers, the adapter and the tap handler, and it is kept in
 * MoreType order. Rotation swaps the grid width and constraint set without recreating views. A
 * root click, a cancel or a grid touch each report MENU_DISMISSED; an item tap does not.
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
import com.valvirex.android.adapter.CallMoreAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dialog is its own listener, so root-layout clicks, touches on the grid and adapter item taps
 * all arrive in this class.
 */
public class CallMoreDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener, CallMoreAdapter.OnItemClickListener {

    private static final String TAG = "CallMoreDialog";

    /**
     * Kept in MoreType ordinal order. Observers add, remove and change entries in place, and the
     * adapter wraps this same list, so every change must be followed by an adapter notify.
     */
    private List<MoreItem> items;

    private Context context;

    private JalrovikCallActivity activity;

    private TextView titleView;

    private ConstraintLayout rootLayout;

    private RecyclerView recyclerView;

    private CallMoreAdapter adapter;

    private CallCommandHandler commandHandler;

    /**
     * Built once in onCreate and reused across rotations: 4 columns in portrait, 6 in landscape.
     */
    private GridLayoutManager portraitLayoutManager;

    private GridLayoutManager landscapeLayoutManager;

    /**
     * Snapshots taken from the portrait and landscape layouts in onCreateView; applyLayout applies
     * one of them to rootLayout by view id.
     */
    private ConstraintSet portraitConstraints;

    private ConstraintSet landscapeConstraints;

    /**
     * Orientation source for applyLayout: the resources configuration at create time, then each
     * value passed to onConfigurationChanged.
     */
    private Configuration configuration;

    private CallViewModel viewModel;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Eleven entries, one per MoreType. Insertion order differs from enum order, so sortItems
        // reorders them; for example MORE_REQUEST_SPEAK, added third, ends at index 7, right after
        // MORE_FACE.
        items = new ArrayList<>();
        items.add(new MoreItem(MoreType.MORE_INVITE));
        items.add(new MoreItem(MoreType.MORE_CHAT));
        items.add(new MoreItem(MoreType.MORE_REQUEST_SPEAK));
        items.add(new MoreItem(MoreType.MORE_RECORD));
        items.add(new MoreItem(MoreType.MORE_AUDIO_ONLY));
        items.add(new MoreItem(MoreType.MORE_PIP));
        items.add(new MoreItem(MoreType.MORE_KEYBOARD));
        items.add(new MoreItem(MoreType.MORE_FACE));
        items.add(new MoreItem(MoreType.MORE_ANNOTATION));
        items.add(new MoreItem(MoreType.MORE_LANGUAGE));
        items.add(new MoreItem(MoreType.MORE_SETTING));
        sortItems();
        // context is already set here because onAttach runs before onCreate.
        portraitLayoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        landscapeLayoutManager = new GridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false);
        configuration = getResources().getConfiguration();
    }

    @Override public void onStart() {
        super.onStart();
        // Runs after the dialog window exists and, on every start, stretches it to full width and
        // content height, pinned to the bottom edge.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }

    }

    /**
     * Older entry point. The framework's onAttach(Context) also calls this overload when there is
     * a host activity, so both overloads can run and assign the same values.
     */
    @SuppressWarnings("deprecation") @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        Activity a = getActivity();
        // Only a JalrovikCallActivity host supplies a command handler and view model. With any other
        // host both stay null, taps only dismiss, and no state is observed. The view model is
        // scoped to the activity, so the call screen shares the same instance.
        if (a instanceof JalrovikCallActivity) {
            this.activity = (JalrovikCallActivity) a;
            this.commandHandler = this.activity.getCommandHandler();
            viewModel = ViewModelProviders.of(this.activity)
                    .get(CallViewModel.class);
        }
    }

    /**
     * Repeats the Activity overload's resolution. ViewModelProviders returns the same
     * activity-scoped instance both times, so running both passes leaves the fields identical.
     */
    @TargetApi(23) @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Activity a = getActivity();
        if (a instanceof JalrovikCallActivity) {
            this.activity = (JalrovikCallActivity) a;
            this.commandHandler = this.activity.getCommandHandler();
            viewModel = ViewModelProviders.of(this.activity)
                    .get(CallViewModel.class);
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        // The observers were registered with the activity, not this fragment, as lifecycle owner,
        // so they would outlive the dialog. removeObservers drops every observer that owner holds
        // on each stream. This list must cover each stream observed in onViewCreated.
        if (viewModel != null && activity != null) {
            viewModel.getInviteEnabled()
                    .removeObservers(activity);
            viewModel.getRequestSpeakProgressing()
                    .removeObservers(activity);
            viewModel.getRequestSpeakVisible()
                    .removeObservers(activity);
            viewModel.getFaceProgressing()
                    .removeObservers(activity);
            viewModel.getFaceVisible()
                    .removeObservers(activity);
            viewModel.getKeyboardEnabled()
                    .removeObservers(activity);
            viewModel.getPipProgressing()
                    .removeObservers(activity);
            viewModel.getPipEnabled()
                    .removeObservers(activity);
            viewModel.getRecordProgressing()
                    .removeObservers(activity);
            viewModel.getRecordEnabled()
                    .removeObservers(activity);
            viewModel.getAudioOnlyEnabled()
                    .removeObservers(activity);
            viewModel.getAudioOnlyProgressing()
                    .removeObservers(activity);
            viewModel.getAnnotationEnabled()
                    .removeObservers(activity);
            viewModel.getAnnotationProgressing()
                    .removeObservers(activity);
            viewModel.getAnnotationVisible()
                    .removeObservers(activity);
            viewModel.getChatEnabled()
                    .removeObservers(activity);
            viewModel.getLanguageVisible()
                    .removeObservers(activity);
            viewModel.getChatMessageCountData()
                    .removeObservers(activity);
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only the portrait view is shown. The landscape layout is inflated without a parent only
        // so its constraints can be cloned, and both layouts must use the same ids because a
        // ConstraintSet is applied to rootLayout by id.
        View portrait = inflater.inflate(R.layout.dialog_call_menu, container);
        View landscape = inflater.inflate(R.layout.dialog_call_menu_land, null);
        rootLayout = portrait.findViewById(R.id.csl_call_menu);
        portraitConstraints = new ConstraintSet();
        portraitConstraints.clone(rootLayout);
        landscapeConstraints = new ConstraintSet();
        landscapeConstraints.clone((ConstraintLayout) landscape.findViewById(R.id.csl_call_menu));
        return portrait;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_call_menu);
        titleView = view.findViewById(R.id.tv_menu_title);
        titleView.setText(R.string.str_call_more_title);
        // Clicks on the root layout outside the grid close the menu through onClick.
        rootLayout.setOnClickListener(this);
        // applyLayout uses recyclerView and rootLayout, so it must follow the lookups above.
        applyLayout();

        // LiveData sends its latest value, if one has been set, as soon as an observer is active,
        // so each entry's state is applied right away. A null value counts as false. The helpers
        // they call rely on adapter, which applyLayout has just created.
        if (viewModel != null && activity != null) {
            viewModel.getRequestSpeakProgressing().observe(activity, availableSpeakRequest -> {
                boolean available = availableSpeakRequest != null && availableSpeakRequest;
                setItemProgressing(MoreType.MORE_REQUEST_SPEAK, available);
            });
            viewModel.getRequestSpeakVisible().observe(activity, visibleSpeakRequest -> {
                boolean visible = visibleSpeakRequest != null && visibleSpeakRequest;
                updateItemPresence(MoreType.MORE_REQUEST_SPEAK, visible);
            });
            viewModel.getInviteEnabled().observe(activity, availableInvite -> {
                boolean available = availableInvite != null && availableInvite;
                setItemEnabled(MoreType.MORE_INVITE, available);
            });
            viewModel.getFaceProgressing().observe(activity, avaliableFace -> {
                boolean available = avaliableFace != null && avaliableFace;
                setItemProgressing(MoreType.MORE_FACE, available);
            });
            viewModel.getFaceVisible().observe(activity, visibleFace -> {
                boolean visible = visibleFace != null && visibleFace;
                updateItemPresence(MoreType.MORE_FACE, visible);
            });
            viewModel.getKeyboardEnabled().observe(activity, availableKeyboard -> {
                boolean available = availableKeyboard != null && availableKeyboard;
                setItemEnabled(MoreType.MORE_KEYBOARD, available);
            });
            viewModel.getPipProgressing().observe(activity, availablePip -> {
                boolean available = availablePip != null && availablePip;
                setItemProgressing(MoreType.MORE_PIP, available);
            });
            viewModel.getPipEnabled().observe(activity, visiblePip -> {
                boolean visible = visiblePip != null && visiblePip;
                setItemEnabled(MoreType.MORE_PIP, visible);
            });
            viewModel.getRecordProgressing().observe(activity, availableRecord -> {
                boolean available = availableRecord != null && availableRecord;
                setItemProgressing(MoreType.MORE_RECORD, available);
            });
            viewModel.getRecordEnabled().observe(activity, visibleRecord -> {
                boolean visible = visibleRecord != null && visibleRecord;
                setItemEnabled(MoreType.MORE_RECORD, visible);
            });
            viewModel.getAudioOnlyEnabled().observe(activity, availableAudioOnly -> {
                boolean available = availableAudioOnly != null && availableAudioOnly;
                setItemEnabled(MoreType.MORE_AUDIO_ONLY, available);
            });
            viewModel.getAudioOnlyProgressing().observe(activity, availableAudioOnly -> {
                boolean available = availableAudioOnly != null && availableAudioOnly;
                setItemProgressing(MoreType.MORE_AUDIO_ONLY, available);
            });
            viewModel.getAnnotationEnabled().observe(activity, availableAnnotation -> {
                boolean available = availableAnnotation != null && availableAnnotation;
                setItemEnabled(MoreType.MORE_ANNOTATION, available);
            });
            viewModel.getAnnotationProgressing().observe(activity, availableAnnotation -> {
                boolean available = availableAnnotation != null && availableAnnotation;
                setItemProgressing(MoreType.MORE_ANNOTATION, available);
            });
            viewModel.getAnnotationVisible().observe(activity, visibleAnnotation -> {
                boolean visibale = visibleAnnotation != null && visibleAnnotation;
                updateItemPresence(MoreType.MORE_ANNOTATION, visibale);
            });

            viewModel.getChatEnabled().observe(activity, availableChat -> {
                boolean available = availableChat != null && availableChat;
                setItemEnabled(MoreType.MORE_CHAT, available);
            });
            // A null count is shown as zero.
            viewModel.getChatMessageCountData().observe(activity, count -> updateChatMessageCount(MoreType.MORE_CHAT, count == null ? 0 : count));
            viewModel.getLanguageVisible().observe(activity, isShowTranslationMessageConfig -> {
                boolean visible = isShowTranslationMessageConfig != null && isShowTranslationMessageConfig;
                updateItemPresence(MoreType.MORE_LANGUAGE, visible);
            });
        }

    }

    /**
     * sort item in list order
     */
    private void sortItems() {
        // Ordinals run from 0 to 10, so the subtraction cannot overflow. Duplicate types never
        // reach this sort because updateItemPresence adds only absent types.
        Collections.sort(items, (o1, o2) -> o1.getMoreType().ordinal() - o2.getMoreType().ordinal());
    }

    /**
     * Linear scan that returns null once updateItemPresence has removed the type, so the setters
     * below ignore updates for hidden entries.
     */
    private MoreItem findItem(MoreType moreType) {
        for (MoreItem item : items) {
            if (item.getMoreType() == moreType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Notifies on every emission, unlike the enabled and progress setters, which skip unchanged
     * values.
     */
    private void updateChatMessageCount(MoreType type, int count) {
        MoreItem chatItem = findItem(type);
        if (chatItem != null) {
            chatItem.setChatMessageCount(count);
            adapter.notifyItemChanged(items.indexOf(chatItem));
        }
    }

    private void setItemEnabled(MoreType type, boolean enabled) {
        MoreItem item = findItem(type);
        // Unchanged values cause no rebind. The index is taken from the sorted list, so it matches
        // the adapter position.
        if (item != null && enabled != item.isEnabled()) {
            item.setEnabled(enabled);
            adapter.notifyItemChanged(items.indexOf(item));
        }
    }

    private void setItemProgressing(MoreType type, boolean showProgressing) {
        MoreItem item = findItem(type);
        if (item != null && showProgressing != item.isProgressing()) {
            item.setProgressing(showProgressing);
            adapter.notifyItemChanged(items.indexOf(item));
        }
    }

    /**
     * Adds or removes one entry by type, then rebinds the whole grid because every later position
     * shifts. For example, hiding MORE_FACE removes index 6 and moves MORE_REQUEST_SPEAK from 7 to
     * 6. A re-added entry is a new MoreItem: it starts enabled, not in progress and with a zero
     * count until its streams emit again.
     */
    private synchronized void updateItemPresence(MoreType type, boolean visible) {
        MoreItem item;
        if (visible) {
            item = findItem(type);
            if (item != null) {
                // Already shown: return without any notify.
                return;
            }
            item = new MoreItem(type);
            items.add(item);
            // New entries are appended, so sorting moves them back to their enum position.
            sortItems();
        } else {
            item = findItem(type);
            if (item != null) {
                items.remove(item);
            }
        }
        // Runs also when hiding an entry that was already absent.
        adapter.notifyDataSetChanged();
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Needs the view hierarchy, because applyLayout works on recyclerView and rootLayout.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "newConfig: " + newConfig.orientation);
        configuration = newConfig;
        applyLayout();
    }

    private void applyLayout() {

        // Any orientation other than portrait, including undefined, gets the six-column landscape
        // setup.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(portraitLayoutManager);
            portraitConstraints.applyTo(rootLayout);
        } else {
            recyclerView.setLayoutManager(landscapeLayoutManager);
            landscapeConstraints.applyTo(rootLayout);
        }
        // A new adapter over the same items list, so per-item state survives the swap. The helpers
        // above always use whichever adapter was created last.
        adapter = new CallMoreAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Reaches only touches the RecyclerView handles itself, such as taps on empty grid space.
        recyclerView.setOnTouchListener(this);
    }

    @Override public void onItemClick(int position) {
        // Every tap closes the menu first, even when there is no handler to act on it.
        dismiss();

        if (commandHandler == null) {
            return;
        }
        // A stale position, for instance after an entry was removed while the grid was on screen,
        // is logged together with the full list and then ignored.
        if (position < 0 || position >= items.size()) {
            L.i(TAG, "onItemClick--" + position + " menu size--" + items.size());

            for (MoreItem item : items) {
                L.i(TAG, "MoreItem:" + item.toString());
            }
            return;
        }
        MoreType type = items.get(position).getMoreType();
        // A non-null commandHandler means the host is JalrovikCallActivity, so viewModel is set too.
        switch (type) {
            case MORE_INVITE://邀请
                commandHandler.handleCommand(CallEventHandler.OPEN_ADD_MORE, null);
                break;
            case MORE_CHAT://聊天
                commandHandler.handleCommand(CallEventHandler.OPEN_CHAT, null);
                // The unread count is reset only when there is something to reset.
                if (viewModel.getChatMessageCount() > 0) {
                    viewModel.setChatMessageCount(0);
                }
                break;
            case MORE_REQUEST_SPEAK://申请发言
                // A toggle: the view-model flag is flipped before the matching request or cancel
                // command is sent.
                if (viewModel.isSpeakRequested()) {
                    viewModel.setSpeakRequested(false);
                    commandHandler.handleCommand(CallEventHandler.CANCEL_SPEAK_REQUEST, null);
                } else {
                    viewModel.setSpeakRequested(true);
                    commandHandler.handleCommand(CallEventHandler.REQUEST_TO_SPEAK, null);
                }
                break;
            case MORE_RECORD://录像
                // Both branches set the record-enabled flag to false before sending. Stopping also
                // passes key_disableRecord as true in the bundle.
                if (viewModel.isRecording()) {
                    viewModel.setRecordEnabled(false);
                    Bundle data = new Bundle();
                    data.putBoolean("key_disableRecord", true);
                    commandHandler.handleCommand(CallEventHandler.STOP_RECORDING, data);
                } else {
                    viewModel.setRecordEnabled(false);
                    commandHandler.handleCommand(CallEventHandler.START_RECORDING, null);
                }
                break;
            case MORE_AUDIO_ONLY:
                Bundle data = new Bundle();
                // Asks for the opposite of the current audio-only state.
                data.putBoolean("key_call_audio_only_flag", !viewModel.isAudioOnly());
                commandHandler.handleCommand(CallEventHandler.SET_AUDIO_ONLY, data);
                break;
            case MORE_PIP:
                // PIP, keypad, language and settings only send a command and leave the view model
                // untouched.
                commandHandler.handleCommand(CallEventHandler.TOGGLE_PIP, null);
                break;
            case MORE_KEYBOARD:
                commandHandler.handleCommand(CallEventHandler.TOGGLE_DTMF_KEYPAD, null);
                break;
            case MORE_FACE:
                if (viewModel.isFaceShown()) {
                    viewModel.setFaceShown(false);
                    commandHandler.handleCommand(CallEventHandler.HIDE_FACE_INFO, null);
                } else {

                    viewModel.setFaceShown(true);
                    commandHandler.handleCommand(CallEventHandler.SHOW_FACE_INFO, null);
                }

                break;
            case MORE_ANNOTATION:
                // Flips the annotation flag, then sends the same toggle command for either
                // direction.
                viewModel.setAnnotationShown(!viewModel.isAnnotationShown());
                commandHandler.handleCommand(CallEventHandler.TOGGLE_ANNOTATION, null);
                break;
            case MORE_LANGUAGE:
                commandHandler.handleCommand(CallEventHandler.OPEN_LANGUAGE, null);
                break;
            case MORE_SETTING:
                commandHandler.handleCommand(CallEventHandler.OPEN_SETTINGS, null);
                break;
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
     * Declaration order is the on-screen order that sortItems enforces, whatever order onCreate
     * adds the items in.
     */
    public enum MoreType {
        MORE_INVITE, MORE_CHAT, MORE_RECORD, MORE_AUDIO_ONLY, MORE_PIP, MORE_KEYBOARD, MORE_FACE, MORE_REQUEST_SPEAK, MORE_ANNOTATION, MORE_LANGUAGE, MORE_SETTING
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Only the root layout is registered with this listener.
        if (id == R.id.csl_call_menu) {
            dismiss();
            if (commandHandler != null) {
                commandHandler.handleCommand(CallEventHandler.MENU_DISMISSED, null);
            }
        }
    }

    /**
     * Runs when the dialog is cancelled, such as by the back key, but not when dismiss() is
     * called, so it does not report twice alongside onClick or onTouch.
     */
    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (commandHandler != null) {
            commandHandler.handleCommand(CallEventHandler.MENU_DISMISSED, null);
        }
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        // Consumes only ACTION_UP. Returning false for other actions lets the RecyclerView still
        // get scrolls and presses.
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
     * Per-entry view state read by CallMoreAdapter. It is an inner class, so each instance holds a
     * reference to its dialog.
     */
    public class MoreItem {

        private MoreType moreType;

        /**
         * New entries start enabled and not in progress; the view-model streams change these
         * afterwards.
         */
        private boolean progressing = false;

        private boolean enabled = true;

        /**
         * Unread chat badge value, written only through updateChatMessageCount.
         */
        private int chatMessageCount = 0;

        private boolean showRedTip = false;

        public MoreItem() {
        }

        public MoreItem(MoreType type) {
            this.moreType = type;
        }

        public boolean isShowRedTip() {
            return showRedTip;
        }

        public void setShowRedTip(boolean showRedTip) {
            this.showRedTip = showRedTip;
        }

        public int getChatMessageCount() {
            return chatMessageCount;
        }

        public void setChatMessageCount(int count) {
            this.chatMessageCount = count;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isProgressing() {
            return progressing;
        }

        public void setProgressing(boolean showProgress) {
            this.progressing = showProgress;
        }

        public MoreType getMoreType() {
            return moreType;
        }

        public void setMoreType(MoreType type) {
            this.moreType = type;
        }

        /**
         * Printed by the out-of-range log in onItemClick.
         */
        @Override
        public String toString() {
            return "MoreItem{" +
                    "moreType=" + moreType +
                    ", progressing=" + progressing +
                    ", enabled=" + enabled +
                    ", chatMessageCount=" + chatMessageCount +
                    ", showRedTip=" + showRedTip +
                    '}';
        }
    }
}
