/*
 * Bottom-sheet picker for a member list, with a search box and a select-all radio button.
 * setParticipantsListData supplies the list that this dialog and ParticipantsAdapter share, and
 * markChecked and resetChecks change the check flags on those same objects in place. Each edit of
 * the search text runs updateSearchLayout, which switches the RecyclerView between
 * ParticipantsAdapter and a filtered SearchChatMemberdapter. Picks and select-all taps go to the
 * SelectionListener as (true, member) or (false, null), and applySelection takes the same pair to
 * redraw the checks.
 */
package com.valvirex.android.chat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.log.L;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.chat.adapter.ParticipantsAdapter;
import com.valvirex.android.chat.adapter.SearchChatMemberdapter;
import com.valvirex.android.chat.enity.ImMessage.BodyBean.DataBean;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;

public class ParticipantsDialog extends BottomSheetDialog implements ParticipantsAdapter.OnParticipantSelectedListener,
        SearchChatMemberdapter.OnMemberSelectedListener {

    private static final String TAG = "ParticipantsDialog";
    private ImageView clearButton;
    private RelativeLayout searchLayout;
    private EditText searchInput;
    private RecyclerView participantsView;
    private RadioButton selectAllBox;
    private TextView cancelButton;
    private ParticipantsAdapter participantsAdapter;
    private SearchChatMemberdapter searchAdapter;
    private ArrayList<DataBean> participants;
    private LinearLayout emptyResultLayout;
    private InputMethodManager inputMethodManager;
    private ArrayList<DataBean> searchResults;
    /**
     * onMemberSelected sets this and pendingBean while search results are shown.
     * updateSearchLayout applies and clears both once the search text is empty, so a search pick
     * reaches the main list only then.
     */
    private boolean pendingAdapterSelection;
    private DataBean pendingBean;
    private int screenHeight;
    /**
     * When true, a check change reported by ParticipantsAdapter through onSelectionChanged also
     * dismisses the dialog if it is showing.
     */
    private boolean dismissOnCheck;
    /**
     * May be null; every place that notifies it checks for null first.
     */
    private SelectionListener selectionListener;
    private Context context;

    public ParticipantsDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ParticipantsDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView(context);
    }

    protected ParticipantsDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        // ADJUST_PAN shifts the window rather than resizing it when the keyboard opens over the
        // search box.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setCanceledOnTouchOutside(true);
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = View.inflate(context, R.layout.participants_dialog_item, null);
        searchLayout = (RelativeLayout)view.findViewById(R.id.rela_search);
        emptyResultLayout = (LinearLayout) view.findViewById(R.id.null_search_layout);
        searchInput = (EditText)view.findViewById(R.id.et_search);
        clearButton = (ImageView)view.findViewById(R.id.image_close);
        cancelButton = (TextView)view.findViewById(R.id.tv_cancel);
        selectAllBox = (RadioButton)view.findViewById(R.id.check_all);
        participantsView = (RecyclerView)view.findViewById(R.id.recycle_pariticipants);
        setContentView(view);

        // Only onTextChanged is used; every change of the text re-runs the search layout.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSearchLayout(charSequence, context);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // updateSearchLayout(null) restores the full list and applies any pending search pick
        // before the box is emptied. A later empty-text run from the watcher then finds nothing
        // pending.
        cancelButton.setOnClickListener(view1 -> {
            updateSearchLayout(null, context);
            searchInput.setText("");
        });

        // Emptying the text goes through the watcher, which takes the empty-text branch of
        // updateSearchLayout.
        clearButton.setOnClickListener(view1 -> searchInput.setText(""));

        // Starts empty so the filter and check helpers have a list before setParticipantsListData
        // replaces it.
        participants = new ArrayList<>();
        participantsAdapter = new ParticipantsAdapter(getContext());
        participantsAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        participantsView.setLayoutManager(layoutManager);
        participantsView.setAdapter(participantsAdapter);

        // Built here, but attached to the RecyclerView only while a search has matches.
        searchAdapter = new SearchChatMemberdapter(getContext());
        searchAdapter.setOnMemberSelectedListener(this);

        // The list is still empty at this point, so this pass clears no flags yet.
        if (selectAllBox.isChecked()) {
            participantsAdapter.setItems(resetChecks());
            participantsAdapter.notifyDataSetChanged();
        }
        // Tapping select-all clears every member's flag and reports (false, null), which this
        // dialog sends to mean everyone.
        selectAllBox.setOnClickListener(view1 -> {
            selectAllBox.setChecked(true);
            participantsAdapter.setItems(resetChecks());
            participantsAdapter.notifyDataSetChanged();
            if (selectionListener != null) selectionListener.onSelectionChanged(false, null);
        });


    }

    /**
     * show() must run before the sheet container is looked up. The height is then set, and
     * STATE_EXPANDED opens the sheet to that height instead of the peek height.
     */
    public void showWithHeight(int screenHeight) {
        super.show();
        this.screenHeight = screenHeight;
        FrameLayout view = (FrameLayout) this.findViewById(R.id.design_bottom_sheet);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int participantDialogTitleHeight = 60;
        // The sheet is 60dp shorter than the given height. For example, if 60dp converts to 180px,
        // a screenHeight of 1920 gives a 1740px sheet.
        layoutParams.height = screenHeight - DensityUtil.dpToPx(participantDialogTitleHeight);
        view.setLayoutParams(layoutParams);
        BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    //update search Layout
    private void updateSearchLayout(CharSequence sequence, Context context) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
        // Null, empty and whitespace-only text all count as no search. The full list and
        // select-all come back, and the search controls are hidden.
        if (sequence == null || !StringUtils.isNotEmpty(sequence.toString().trim())) {
            participantsView.setVisibility(View.VISIBLE);
            emptyResultLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            selectAllBox.setVisibility(View.VISIBLE);
            // A 15dp right margin is used while the cancel button is hidden; the search branch
            // widens it to 60dp while cancel is shown.
            int margin=15;
            params.rightMargin = DensityUtil.dpToPx(context, margin);
            searchLayout.setLayoutParams(params);
            if (participants != null) {
                L.i(TAG, "dialog updateSearchLayout meetingRoomMemberList: " + participants.size());
            }

            // A member picked from the search results is applied only now, when the search ends:
            // select-all is unchecked and that member is checked. markChecked sets that
            // member's flag and clears the other flags.
            if (pendingAdapterSelection) {
                selectAllBox.setChecked(false);
                participantsAdapter.setItems(markChecked(pendingBean));
                participantsView.setAdapter(participantsAdapter);
                pendingAdapterSelection = false;
                pendingBean = null;
            } else {
                // The adapter is set again because a search may have swapped in searchAdapter.
                participantsAdapter.setItems(participants);
                participantsView.setAdapter(participantsAdapter);
            }

        } else {
            clearButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            selectAllBox.setVisibility(View.GONE);

            int margin=60;
            params.rightMargin = DensityUtil.dpToPx(context, margin);
            searchLayout.setLayoutParams(params);

            // The filter uses the untrimmed text, so leading or trailing spaces must also appear
            // in a name for it to match.
            searchResults = filterMembers(sequence.toString());
            // filterMembers never returns null, so an empty result is the only no-match case. It
            // shows the empty-result layout and hides the list.
            if (searchResults != null && searchResults.size() > 0) {
                emptyResultLayout.setVisibility(View.GONE);
                participantsView.setVisibility(View.VISIBLE);
                searchAdapter.replaceAll(searchResults);
                participantsView.setAdapter(searchAdapter);
            } else {
                emptyResultLayout.setVisibility(View.VISIBLE);
                participantsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Case-sensitive substring match on getName(), keeping list order. For example, input "an"
     * matches "Dana" but not "Anna". Returns an empty list when there are no participants or no
     * matches.
     */
    private ArrayList<DataBean> filterMembers(String input) {
        ArrayList<DataBean> searchResults = new ArrayList<>();
        if (participants != null && participants.size() > 0) {
            for (DataBean dataBean : participants) {
                if (dataBean.getName().contains(input)) {
                    searchResults.add(dataBean);
                }
            }
        }
        return searchResults;
    }

    /**
     * Keeps the caller's list reference, so later check changes mutate the caller's objects. The
     * adapter, if built, is refreshed with that same list.
     */
    public void setParticipantsListData(ArrayList<DataBean> memberList) {
        this.participants = memberList;
        if (participantsAdapter != null) {
            if (participants != null && memberList != null) {
                L.i(TAG, "dialog setParticipantsListData meetingRoomMemberList: " + participants.size() + ",memberList= " + memberList.size());
            }
            participantsAdapter.setItems(participants);
            participantsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns it in pixels.
     */
    public int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public void setScreenHeight(int height){
        this.screenHeight = height;
    }

    /**
     * A tap in the full list is passed on as (true, bean) and the keyboard is closed. The flags
     * are not changed here.
     */
    @Override
    public void onParticipantSelected(int position, DataBean bean) {
        if (selectionListener != null) selectionListener.onSelectionChanged(true, bean);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Called by ParticipantsAdapter. Select-all takes the given state, and every member flag is
     * cleared whether forAll is true or false.
     */
    @Override
    public void onSelectionChanged(boolean forAll) {
        this.selectAllBox.setChecked(forAll);
        if (participantsAdapter != null) {
            participantsAdapter.setItems(resetChecks());
            participantsAdapter.notifyDataSetChanged();
        }
        // Dismisses only after setDismissOnCheck(true) and only while the dialog is on screen.
        if (isShowing() && dismissOnCheck) this.dismiss();
    }

    /**
     * Takes the same pair the listener gets. True checks only bean and unchecks select-all; false
     * checks select-all and clears every member. For example, applySelection(true, b) leaves b's
     * flag true and all others false.
     */
    public void applySelection(boolean forAll, DataBean bean) {
        if (forAll) {
            selectAllBox.setChecked(false);
            participantsAdapter.setItems(markChecked(bean));
            participantsAdapter.notifyDataSetChanged();
        } else {
            selectAllBox.setChecked(true);
            participantsAdapter.setItems(resetChecks());
            participantsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The search list stays on screen. The pick is reported at once, but drawn into the main list
     * only when the search ends. The all and position arguments are not read.
     */
    @Override
    public void onMemberSelected(boolean all, int position, DataBean dataBean) {
        this.pendingAdapterSelection = true;
        this.pendingBean = dataBean;
        if (selectionListener != null) selectionListener.onSelectionChanged(true, dataBean);
    }

    public void setSelectAllEnabled(boolean enabled) {
        selectAllBox.setEnabled(enabled);
    }

    public void setDismissOnCheck(boolean dismissOnCheck) {
        this.dismissOnCheck = dismissOnCheck;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * As sent by this dialog: true with the chosen member for a single pick, or false with null
     * for everyone.
     */
    public interface SelectionListener {
        public void onSelectionChanged(boolean forAll, DataBean dataBean);
    }

    /**
     * Matches on equal getUserId(), so the member and any entries with the same id end up checked.
     * A null bean clears every flag. Returns the shared list itself, changed in place.
     */
    private ArrayList<DataBean> markChecked(DataBean bean) {
        if (participants != null && participants.size() > 0) {
            for (DataBean dataBean : participants) {
                dataBean.setCheck(bean != null && bean.getUserId().equals(dataBean.getUserId()));
            }
        }
        return participants;
    }

    /**
     * Clears every flag in place and returns the same list. A null or empty list is returned
     * unchanged.
     */
    private ArrayList<DataBean> resetChecks() {
        if (participants != null && participants.size() > 0) {
            for (DataBean dataBean : participants) {
                dataBean.setCheck(false);
            }
        }
        return participants;
    }
}
