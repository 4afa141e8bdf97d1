/*
 * Binds the weekly-summary screen: one image view loaded from two observables on a
 * WeekSummaryActivity, plus three button layouts wired to that activity's methods through reusable
 * click listeners. The toolbar, containers and text views are only looked up and exposed as
 * fields. setSummaryActivity stores the activity and marks it dirty, and observable changes arrive
 * through onFieldChange. executeBindings reloads the image on any dirty bit, but re-points the
 * listeners only when the activity changed or everything was invalidated.
 */
package com.valvirex.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.WeekSummaryActivity;
import com.valvirex.android.common.adapter.ImageBindingAdapter;

public class SummaryWeekBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These views are found by id only, at slots 5 to 19. Slots 1 to 4 hold the image and the
        // three button layouts, which carry expressions, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.csl_summary_content_wrapper, 6);
        sViewsWithIds.put(R.id.csl_summary_content, 7);
        sViewsWithIds.put(R.id.tv_user_name, 8);
        sViewsWithIds.put(R.id.tv_subtitle, 9);
        sViewsWithIds.put(R.id.tv_week_summary_stage, 10);
        sViewsWithIds.put(R.id.iv_motto_symbol, 11);
        sViewsWithIds.put(R.id.tv_summary_motto, 12);
        sViewsWithIds.put(R.id.tv_summary_count_title, 13);
        sViewsWithIds.put(R.id.tv_summary_count_value, 14);
        sViewsWithIds.put(R.id.tv_summary_rank_title, 15);
        sViewsWithIds.put(R.id.tv_summary_rank_value, 16);
        sViewsWithIds.put(R.id.tv_summary_extreme_title, 17);
        sViewsWithIds.put(R.id.tv_summary_extreme_value, 18);
        sViewsWithIds.put(R.id.csl_share, 19);
    }

    /**
     * Bits: 0x1 is the avatar observable, 0x2 the place image observable, 0x4 the activity, and
     * 0x8 a full invalidate. The field is -1 until the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final ConstraintLayout cslShare;

    @NonNull
    public final ConstraintLayout cslSummaryContent;

    @NonNull
    public final ConstraintLayout cslSummaryContentWrapper;

    @NonNull
    public final ImageView ivMottoSymbol;

    @NonNull
    public final ImageView ivPlace;

    @NonNull
    public final LinearLayout llSaveLocal;

    @NonNull
    public final LinearLayout llShareWechat;

    @NonNull
    public final LinearLayout llShareWechatCircle;

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvSubtitle;

    @NonNull
    public final TextView tvSummaryCountTitle;

    @NonNull
    public final TextView tvSummaryCountValue;

    @NonNull
    public final TextView tvSummaryExtremeTitle;

    @NonNull
    public final TextView tvSummaryExtremeValue;

    @NonNull
    public final TextView tvSummaryMotto;

    @NonNull
    public final TextView tvSummaryRankTitle;

    @NonNull
    public final TextView tvSummaryRankValue;

    @NonNull
    public final TextView tvUserName;

    @NonNull
    public final TextView tvWeekSummaryStage;
    /**
     * Each listener is created at most once per binding and then reused. executeBindings re-points
     * it at the current activity through setValue.
     */
    private ShareWechatClickListener mActivityShareToWechatAndroidViewViewOnClickListener;
    private SaveLocalClickListener mActivitySaveToLocalAndroidViewViewOnClickListener;
    private ShareWechatCircleClickListener mActivityShareToWechatCirlcleAndroidViewViewOnClickListener;
    @Nullable
    private WeekSummaryActivity summaryActivity;

    public SummaryWeekBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observed local fields: 0 for the avatar observable and 1 for the place image
        // observable.
        super(bindingComponent, root, 2);
        // Twenty slots: the root, four views with expressions, and fifteen views found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.cslShare = (ConstraintLayout) bindings[19];
        this.cslSummaryContent = (ConstraintLayout) bindings[7];
        this.cslSummaryContentWrapper = (ConstraintLayout) bindings[6];
        this.ivMottoSymbol = (ImageView) bindings[11];
        this.ivPlace = (ImageView) bindings[1];
        this.ivPlace.setTag(null);
        this.llSaveLocal = (LinearLayout) bindings[4];
        this.llSaveLocal.setTag(null);
        this.llShareWechat = (LinearLayout) bindings[2];
        this.llShareWechat.setTag(null);
        this.llShareWechatCircle = (LinearLayout) bindings[3];
        this.llShareWechatCircle.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[5];
        this.tvSubtitle = (TextView) bindings[9];
        this.tvSummaryCountTitle = (TextView) bindings[13];
        this.tvSummaryCountValue = (TextView) bindings[14];
        this.tvSummaryExtremeTitle = (TextView) bindings[17];
        this.tvSummaryExtremeValue = (TextView) bindings[18];
        this.tvSummaryMotto = (TextView) bindings[12];
        this.tvSummaryRankTitle = (TextView) bindings[15];
        this.tvSummaryRankValue = (TextView) bindings[16];
        this.tvUserName = (TextView) bindings[8];
        this.tvWeekSummaryStage = (TextView) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 falls in both 0xf and 0xc, so a full invalidate reloads the image and sets all
            // three listeners again.
            dirtyFlags = 0x8L;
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
        // Variable id 1 is the activity; any other id returns false and changes nothing.
        if (1 == variableId) {
            setSummaryActivity((WeekSummaryActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setSummaryActivity(@Nullable WeekSummaryActivity SummaryActivity) {
        this.summaryActivity = SummaryActivity;
        synchronized(this) {
            // 0x4 is also in both masks, so a new activity, or null, is reflected in the image and
            // in the click handlers.
            dirtyFlags |= 0x4L;
        }
        // Notifies property id 1, then schedules the pass that runs executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public WeekSummaryActivity getSummaryActivity() {
        return summaryActivity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case numbers match the local ids passed to updateRegistration in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeUserAvatorObs((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangePlaceImgObs((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUserAvatorObs(ObservableField<String> UserAvatorObs, int fieldId) {
        // An ObservableField signals a value change with field id 0. Any other id returns false
        // and leaves the flags alone.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlaceImgObs(ObservableField<Integer> PlaceImgObs, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Copy and clear under the lock, so updates during this pass set new bits and schedule
            // another pass.
            this.dirtyFlags = 0;
        }
        java.lang.String summaryActivityUserAvatorObsGet = null;
        ShareWechatClickListener activityShareToWechatAndroidViewViewOnClickListener = null;
        SaveLocalClickListener activitySaveToLocalAndroidViewViewOnClickListener = null;
        ShareWechatCircleClickListener activityShareToWechatCirlcleAndroidViewViewOnClickListener = null;
        java.lang.Integer summaryActivityPlaceImgObsGet = null;
        WeekSummaryActivity summaryActivity = this.summaryActivity;
        android.databinding.ObservableField<java.lang.String> summaryActivityUserAvatorObs = null;
        android.databinding.ObservableField<java.lang.Integer> summaryActivityPlaceImgObs = null;

        // 0xf covers every bit: an image-related change, a new activity or a full invalidate all
        // re-read both observables.
        if ((dirtyFlags & 0xfL) != 0) {


                if (summaryActivity != null) {
                    // read summaryActivity.userAvatorObs
                    summaryActivityUserAvatorObs = summaryActivity.userAvatorObs;
                    // read summaryActivity.placeImgObs
                    summaryActivityPlaceImgObs = summaryActivity.placeImgObs;
                }
                // Re-registering moves the listeners to the current activity's observables, so
                // later changes reach onFieldChange as ids 0 and 1. A null observable removes the
                // old registration.
                updateRegistration(0, summaryActivityUserAvatorObs);
                updateRegistration(1, summaryActivityPlaceImgObs);


                if (summaryActivityUserAvatorObs != null) {
                    // read summaryActivity.userAvatorObs.get()
                    summaryActivityUserAvatorObsGet = summaryActivityUserAvatorObs.get();
                }
                if (summaryActivityPlaceImgObs != null) {
                    // read summaryActivity.placeImgObs.get()
                    summaryActivityPlaceImgObsGet = summaryActivityPlaceImgObs.get();
                }
        }
        // 0xc means activity or full invalidate. Observable changes alone leave the listeners
        // untouched.
        if ((dirtyFlags & 0xcL) != 0) {

                // With no activity, the three listener locals stay null, so the button layouts
                // below receive null listeners. Otherwise each listener is created lazily if
                // needed, then pointed at the activity, and setValue returns the listener itself.
                if (summaryActivity != null) {
                    activityShareToWechatAndroidViewViewOnClickListener = ((mActivityShareToWechatAndroidViewViewOnClickListener == null) ? (mActivityShareToWechatAndroidViewViewOnClickListener = new ShareWechatClickListener()) : mActivityShareToWechatAndroidViewViewOnClickListener).setValue(summaryActivity);
                    activitySaveToLocalAndroidViewViewOnClickListener = ((mActivitySaveToLocalAndroidViewViewOnClickListener == null) ? (mActivitySaveToLocalAndroidViewViewOnClickListener = new SaveLocalClickListener()) : mActivitySaveToLocalAndroidViewViewOnClickListener).setValue(summaryActivity);
                    activityShareToWechatCirlcleAndroidViewViewOnClickListener = ((mActivityShareToWechatCirlcleAndroidViewViewOnClickListener == null) ? (mActivityShareToWechatCirlcleAndroidViewViewOnClickListener = new ShareWechatCircleClickListener()) : mActivityShareToWechatCirlcleAndroidViewViewOnClickListener).setValue(summaryActivity);
                }
        }
        if ((dirtyFlags & 0xfL) != 0) {

                // A missing activity or observable passes null for both the URL and the place
                // image. The place image value fills both of the last two arguments.
                ImageBindingAdapter.loadImage(this.ivPlace, summaryActivityUserAvatorObsGet, (java.lang.Float) null, (java.lang.Boolean) true, summaryActivityPlaceImgObsGet, summaryActivityPlaceImgObsGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {

                // Uses the same mask as the listener preparation, so a listener is only replaced
                // in a pass that recomputed it.
                this.llSaveLocal.setOnClickListener(activitySaveToLocalAndroidViewViewOnClickListener);
                this.llShareWechat.setOnClickListener(activityShareToWechatAndroidViewViewOnClickListener);
                this.llShareWechatCircle.setOnClickListener(activityShareToWechatCirlcleAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static SummaryWeekBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SummaryWeekBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil with the summary layout id; attachToParent decides whether
        // the root joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.activity_summary_week, parent, attachToParent, bindingComponent);
    }
    @NonNull
    public static SummaryWeekBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SummaryWeekBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then validates and wraps the root through
        // bind.
        return bind(inflater.inflate(R.layout.activity_summary_week, null, false), bindingComponent);
    }
    @NonNull
    public static SummaryWeekBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SummaryWeekBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for the summary layout is accepted; any other tag raises a
        // RuntimeException that quotes it.
        if (!"layout/activity_summary_week_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SummaryWeekBinding(bindingComponent, view);
    }
    /**
     * Forwards a click on the save layout to the activity's saveToLocal, passing the clicked view.
     * setValue returns null when given null, so the binding installs no listener rather than one
     * with no target.
     */
    public static class SaveLocalClickListener implements android.view.View.OnClickListener{
        private WeekSummaryActivity value;
        public SaveLocalClickListener setValue(WeekSummaryActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.saveToLocal(arg0) ;
        }
    }
    /**
     * Forwards a click to the activity's shareToWechatCirlcle, passing the clicked view. It is
     * reused across passes and returns null from setValue for a null activity.
     */
    public static class ShareWechatCircleClickListener implements android.view.View.OnClickListener{
        private WeekSummaryActivity value;
        public ShareWechatCircleClickListener setValue(WeekSummaryActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.shareToWechatCirlcle(arg0) ;
        }
    }
    /**
     * Forwards a click to the activity's shareToWechat, passing the clicked view. It follows the
     * same setValue rule as the other two listeners.
     */
    public static class ShareWechatClickListener implements android.view.View.OnClickListener{
        private WeekSummaryActivity value;
        public ShareWechatClickListener setValue(WeekSummaryActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.shareToWechat(arg0) ;
        }
    }
}
