/*
 * Binds the conference ranking screen's views to observable fields read from one
 * ConferenceRankActivity, its only layout variable. Changes come in through onFieldChange or
 * setActivity. Each sets one bit in dirtyFlags and schedules a rebind. executeBindings then
 * snapshots and clears the bits, reads only the observables those bits cover, and pushes their
 * values into visibility, text, image loading and click listeners. Every observable is
 * re-registered under a fixed local id (0 to 5) each time it is read, and that id is how a later
 * change is routed back to its bit. The static inflate and bind methods create an instance from
 * the layout.
 */
package com.valvirex.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.ConferenceRankActivity;
import com.valvirex.android.common.adapter.ImageBindingAdapter;
import com.valvirex.android.common.converter.RankBindingAdapter;

public class ConferenceRankBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.tv_subtitle, 9);
    }
    // views
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    private final LinearLayout newMessageLayout;
    @NonNull
    private final ImageView newMessageAvatarImage;
    @NonNull
    private final RelativeLayout emptyLayout;
    @NonNull
    public final RelativeLayout weekSummaryLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView weekSummaryStageText;
    @NonNull
    public final TextView subtitleText;
    // variables
    @Nullable
    private ConferenceRankActivity activity;
    // listeners
    private WeekSummaryClickListener weekSummaryListener;
    private PraiseClickListener praiseListener;
    /**
     * Starts with every bit set, so hasPendingBindings reports work until the constructor's
     * invalidateAll narrows it to 0x80; bit meanings are listed in the flag mapping at the end of
     * the class.
     */
    private long dirtyFlags = -1;

    public ConferenceRankBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the number of observable slots, matching local ids 0 to 5 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 6);
        // Returns the 10 views indexed as the layout numbered them; index 0 is the root
        // SwipeRefreshLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        // Clears the tag mapBindings used to locate this view, so the tag no longer holds that
        // marker.
        this.appBar.setTag(null);
        this.newMessageLayout = (LinearLayout) bindings[4];
        this.newMessageLayout.setTag(null);
        this.newMessageAvatarImage = (ImageView) bindings[5];
        this.newMessageAvatarImage.setTag(null);
        this.emptyLayout = (RelativeLayout) bindings[7];
        this.emptyLayout.setTag(null);
        this.weekSummaryLayout = (RelativeLayout) bindings[2];
        this.weekSummaryLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[6];
        this.recyclerView.setTag(null);
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[8];
        this.weekSummaryStageText = (TextView) bindings[3];
        this.weekSummaryStageText.setTag(null);
        this.subtitleText = (TextView) bindings[9];
        setRootTag(root);
        // Nothing is bound until the first executeBindings pass that this schedules.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing: 0x80 is contained in every mask executeBindings tests, so
            // this single bit already makes every block run.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 1 is the activity; any other id returns false so the caller knows this layout has no
        // such variable.
        if (1 == variableId) {
            setActivity((ConferenceRankActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActivity(@Nullable ConferenceRankActivity activity) {
        this.activity = activity;
        synchronized (this) {
            // Bit 0x40 is also in every mask in executeBindings, so a new activity re-reads and
            // re-registers all six observables and rebuilds both click listeners.
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public ConferenceRankActivity getActivity() {
        return activity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 page status, 1 avatar, 2 week
        // summary enable, 3 new message tip, 4 place image, 5 week summary stage. Returning true
        // makes the base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onPageStatusChanged((ObservableField<Integer>) object, fieldId);
            case 1 :
                return onNewMessageAvatarChanged((ObservableField<String>) object, fieldId);
            case 2 :
                return onWeekSummaryEnableChanged((ObservableField<Boolean>) object, fieldId);
            case 3 :
                return onNewMessageTipChanged((ObservableField<Boolean>) object, fieldId);
            case 4 :
                return onPlaceImageChanged((ObservableField<Integer>) object, fieldId);
            case 5 :
                return onWeekSummaryStageChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onPageStatusChanged(ObservableField<Integer> object, int fieldId) {
        // Field id 0 means the whole observable changed; any other id is ignored and returns
        // false, so no rebind follows.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onNewMessageAvatarChanged(ObservableField<String> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onWeekSummaryEnableChanged(ObservableField<Boolean> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onNewMessageTipChanged(ObservableField<Boolean> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onPlaceImageChanged(ObservableField<Integer> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onWeekSummaryStageChanged(ObservableField<String> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change reported while views are being updated
        // sets fresh bits and causes another pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.valvirex.android.activity.business.rank.ConferenceRankActivity activity = this.activity;
        java.lang.String weekSummaryStage = null;
        PraiseClickListener praiseClickListener = null;
        WeekSummaryClickListener weekSummaryClickListener = null;
        java.lang.Boolean weekSummaryEnable = null;
        java.lang.String newMessageAvatar = null;
        java.lang.Integer placeImg = null;
        boolean newMessageTip = false;
        boolean contentVisible = false;
        boolean contentEmptyVisible = false;
        boolean weekSummaryVisible = false;

        // 0xff covers all eight bits, so any pending change enters the read phase; each inner test
        // then reads only what its bits cover.
        if ((dirtyFlags & 0xffL) != 0) {


                // Runs for page status (0x1), activity (0x40) or invalidate-all (0x80).
                if ((dirtyFlags & 0xc1L) != 0) {
                        android.databinding.ObservableField<java.lang.Integer> pageStatusObs = null;
                        int activityPAGECONTENTSTATUS = 0;
                        int activityPAGEEMPTYSTATUS = 0;

                        if (activity != null) {
                            // read activity.PAGE_CONTENT_STATUS
                            activityPAGECONTENTSTATUS = activity.PAGE_CONTENT_STATUS;
                            // read activity.pageStatusObs
                            pageStatusObs = activity.pageStatusObs;
                            // read activity.PAGE_EMPTY_STATUS
                            activityPAGEEMPTYSTATUS = activity.PAGE_EMPTY_STATUS;
                        }
                        // Registering under slot 0 subscribes to later set() calls on this
                        // observable; a null observable clears whatever slot 0 was watching.
                        updateRegistration(0, pageStatusObs);
                        // A missing observable or a null value unboxes to 0. Example: if the
                        // status equals PAGE_EMPTY_STATUS, contentEmptyVisible is true and
                        // contentVisible false, so the empty layout shows and the list hides; a
                        // status matching neither constant hides both.
                        int activityPageStatus = ViewDataBinding.safeUnbox ( pageStatusObs != null ? pageStatusObs.get() : null );
                        contentEmptyVisible = (activityPageStatus) == (activityPAGEEMPTYSTATUS);
                        contentVisible = (activityPageStatus) == (activityPAGECONTENTSTATUS);
                }

                // Only for activity or invalidate-all changes and only with a non-null activity;
                // otherwise both listener locals stay null and the clicks are cleared below. The
                // listener objects are created once and reused, with just their activity swapped.
                if ((dirtyFlags & 0xc0L) != 0 && activity != null) {
                        if (weekSummaryListener == null) {
                            weekSummaryListener = new WeekSummaryClickListener();
                        }
                    weekSummaryClickListener = weekSummaryListener.withActivity(activity);

                        if (praiseListener == null) {
                            praiseListener = new PraiseClickListener();
                        }
                    praiseClickListener = praiseListener.withActivity(activity);
                }


                // 0xd2 groups the avatar (0x2) and place image (0x10) bits with 0x40 and 0x80
                // because both values feed one loadImage call, so a change to either reloads the
                // image with both current values.
                if ((dirtyFlags & 0xd2L) != 0) {
                        android.databinding.ObservableField<java.lang.String> newMessageAvatarObs = null;
                        android.databinding.ObservableField<java.lang.Integer> placeImgObs = null;

                        if (activity != null) {
                            // read activity.newMessageAvatarObs
                            newMessageAvatarObs = activity.newMessageAvatarObs;
                            // read activity.placeImgObs
                            placeImgObs = activity.placeImgObs;
                        }
                        updateRegistration(1, newMessageAvatarObs);
                        updateRegistration(4, placeImgObs);

                        if (newMessageAvatarObs != null) {
                            // read activity.newMessageAvatarObs.get()
                            newMessageAvatar = newMessageAvatarObs.get();
                        }
                        if (placeImgObs != null) {
                            // read activity.placeImgObs.get()
                            placeImg = placeImgObs.get();
                        }
                }
                // Both booleans are read when either changes, since setWeekSummaryHeight needs the
                // pair. Example: a tip-only change (0x8) re-reads weekSummaryEnable for the height
                // call, but 0x8 & 0xc4 is 0, so weekSummaryVisible stays false and the layout's
                // visibility is left untouched below.
                if ((dirtyFlags & 0xccL) != 0) {
                        android.databinding.ObservableField<java.lang.Boolean> weekSummaryEnableObs = null;
                        android.databinding.ObservableField<java.lang.Boolean> newMessageTipObs = null;

                        if (activity != null) {
                            // read activity.weekSummaryEnableObs
                            weekSummaryEnableObs = activity.weekSummaryEnableObs;
                            // read activity.newMessageTipObs
                            newMessageTipObs = activity.newMessageTipObs;
                        }
                        updateRegistration(2, weekSummaryEnableObs);
                        updateRegistration(3, newMessageTipObs);

                        if (weekSummaryEnableObs != null) {
                            // read activity.weekSummaryEnableObs.get()
                            weekSummaryEnable = weekSummaryEnableObs.get();
                        }
                        java.lang.Boolean newMessageTipValue = newMessageTipObs != null ? newMessageTipObs.get() : null;
                        if((dirtyFlags & 0xc4L) != 0) {
                            weekSummaryVisible = ViewDataBinding.safeUnbox(weekSummaryEnable);
                        }
                        // A missing observable or null value becomes false.
                        newMessageTip = ViewDataBinding.safeUnbox(newMessageTipValue);
                }
                if ((dirtyFlags & 0xe0L) != 0) {
                        android.databinding.ObservableField<java.lang.String> weekSummaryStageObs = null;

                        if (activity != null) {
                            // read activity.weekSummaryStageObs
                            weekSummaryStageObs = activity.weekSummaryStageObs;
                        }
                        updateRegistration(5, weekSummaryStageObs);

                        if (weekSummaryStageObs != null) {
                            // read activity.weekSummaryStageObs.get()
                            weekSummaryStage = weekSummaryStageObs.get();
                        }
                }
        }
        if ((dirtyFlags & 0xccL) != 0) {
            RankBindingAdapter.setWeekSummaryHeight(this.appBar, weekSummaryEnable, newMessageTip);
        }
        if ((dirtyFlags & 0xc0L) != 0) {
            // A null listener here removes click handling, which happens when the activity is
            // null.
            this.newMessageLayout.setOnClickListener(praiseClickListener);
            this.weekSummaryLayout.setOnClickListener(weekSummaryClickListener);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            this.newMessageLayout.setVisibility(ImageBindingAdapter.toVisibility(newMessageTip));
        }
        if ((dirtyFlags & 0xd2L) != 0) {
            ImageBindingAdapter.loadImage(this.newMessageAvatarImage, newMessageAvatar, (java.lang.Float) null, (java.lang.Boolean) true, placeImg, placeImg);
        }
        // Both visibilities come from the same status read, so the empty layout and the list are
        // always updated together.
        if ((dirtyFlags & 0xc1L) != 0) {
            this.emptyLayout.setVisibility(ImageBindingAdapter.toVisibility(contentEmptyVisible));
            this.recyclerView.setVisibility(ImageBindingAdapter.toVisibility(contentVisible));
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            this.weekSummaryLayout.setVisibility(ImageBindingAdapter.toVisibility(weekSummaryVisible));
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            TextViewBindingAdapter.setText(this.weekSummaryStageText, weekSummaryStage);
        }
    }
    // Listener Stub Implementations
    public static class WeekSummaryClickListener implements android.view.View.OnClickListener{
        private ConferenceRankActivity activity;

        /**
         * Returns null instead of itself when activity is null, so no listener is installed whose
         * onClick would dereference a null activity.
         */
        public WeekSummaryClickListener withActivity(ConferenceRankActivity activity) {
            this.activity = activity;
            return activity == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Relies on withActivity having stored a non-null activity before this listener was
            // attached.
            this.activity.checkWeekSummary(arg0); 
        }
    }
    public static class PraiseClickListener implements android.view.View.OnClickListener{
        private ConferenceRankActivity activity;

        /**
         * Same null rule as WeekSummaryClickListener.withActivity.
         */
        public PraiseClickListener withActivity(ConferenceRankActivity activity) {
            this.activity = activity;
            return activity == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.activity.seeRankPraise(arg0); 
        }
    }
    @NonNull
    public static ConferenceRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ConferenceRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil returns the base binding type for this layout, hence the cast.
        return (ConferenceRankBinding)DataBindingUtil.inflate(inflater, R.layout.activity_rank_conference, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ConferenceRankBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ConferenceRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the new root directly.
        return bind(inflater.inflate(R.layout.activity_rank_conference, null, false), bindingComponent);
    }
    @NonNull
    public static ConferenceRankBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ConferenceRankBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout's tag; any other tag, including none, throws
        // instead of binding views of the wrong types.
        if (!"layout/activity_rank_conference_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ConferenceRankBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): pageStatusObs
        flag 1 (0x2L): newMessageAvatarObs
        flag 2 (0x4L): weekSummaryEnableObs
        flag 3 (0x8L): newMessageTipObs
        flag 4 (0x10L): placeImgObs
        flag 5 (0x20L): weekSummaryStageObs
        flag 6 (0x40L): activity
        flag 7 (0x80L): invalidate all
    flag mapping end*/
}
