/*
 * Binds three text views of the enterprise screen to LiveData strings from a MyEnterpriseViewModel
 * and holds typed references to the other views in the layout. executeBindings fetches each
 * LiveData from the view model and swaps it into a fixed slot through updateLiveDataRegistration.
 * One LiveDataObserver per slot feeds changes back through onFieldChange, which sets a dirty bit
 * and triggers a rebind. Subscriptions start only once a LifecycleOwner has been set, so
 * setLifecycleOwner must be called for LiveData updates to reach the views.
 */
package com.valvirex.android.binding;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.enterprise.MyEnterpriseActivity;
import com.valvirex.android.enterprise.MyEnterpriseViewModel;

public class MyEnterpriseBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.image_back_close, 4);
        sViewsWithIds.put(R.id.tv_centet_title, 5);
        sViewsWithIds.put(R.id.rela_more, 6);
        sViewsWithIds.put(R.id.image_more, 7);
        sViewsWithIds.put(R.id.rela_name, 8);
        sViewsWithIds.put(R.id.tv_entprise_tip, 9);
        sViewsWithIds.put(R.id.view_line, 10);
        sViewsWithIds.put(R.id.rela_cetifice, 11);
        sViewsWithIds.put(R.id.image_question_mark, 12);
        sViewsWithIds.put(R.id.tv_cetificate_tip, 13);
        sViewsWithIds.put(R.id.tv_certifice, 14);
        sViewsWithIds.put(R.id.tv_has_verified, 15);
        sViewsWithIds.put(R.id.image_alter_enterprise, 16);
        sViewsWithIds.put(R.id.rela_short_name, 17);
        sViewsWithIds.put(R.id.my_enterprise_text, 18);
        sViewsWithIds.put(R.id.img_right, 19);
        sViewsWithIds.put(R.id.create_people, 20);
        sViewsWithIds.put(R.id.linear_admin_check, 21);
        sViewsWithIds.put(R.id.linear_admin_is_check, 22);
        sViewsWithIds.put(R.id.tv_admin_check, 23);
        sViewsWithIds.put(R.id.check_switch, 24);
        sViewsWithIds.put(R.id.tv_check_tip, 25);
        sViewsWithIds.put(R.id.linear_cloud, 26);
        sViewsWithIds.put(R.id.yun_management_platform, 27);
        sViewsWithIds.put(R.id.tv_management_platform, 28);
        sViewsWithIds.put(R.id.linear_merge, 29);
        sViewsWithIds.put(R.id.tv_merge_enterprise, 30);
        sViewsWithIds.put(R.id.image_merge, 31);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final Switch checkSwitch;
    @NonNull
    public final TextView createPeople;
    @NonNull
    public final TextView enterpriseTipText;
    @NonNull
    public final ImageView alterEnterpriseImage;
    @NonNull
    public final TextView adminCheckText;
    @NonNull
    public final ImageView backCloseImage;
    @NonNull
    public final LinearLayout adminCheckLayout;
    @NonNull
    public final RelativeLayout adminIsCheckLayout;
    @NonNull
    public final LinearLayout cloudLayout;
    @NonNull
    public final RelativeLayout mergeLayout;
    @NonNull
    public final TextView myEnterpriseText;
    @NonNull
    public final TextView centerTitleText;
    @NonNull
    public final TextView certificateText;
    @NonNull
    public final TextView certificateTipText;
    @NonNull
    public final TextView managementPlatformText;
    @NonNull
    public final TextView checkTipText;
    @NonNull
    public final TextView mergeEnterpriseText;
    @NonNull
    public final ImageView mergeImage;
    @NonNull
    public final ImageView moreImage;
    @NonNull
    public final ImageView questionMarkImage;
    @NonNull
    public final RelativeLayout certificateLayout;
    @NonNull
    public final ImageView rightImage;
    @NonNull
    public final RelativeLayout moreLayout;
    @NonNull
    public final RelativeLayout nameLayout;
    @NonNull
    public final RelativeLayout shortNameLayout;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final TextView verifiedText;
    @NonNull
    public final TextView enterpriseNameText;
    @NonNull
    public final View lineView;
    @NonNull
    public final TextView yunManagementPlatformText;
    @Nullable
    private MyEnterpriseActivity activity;
    @Nullable
    private MyEnterpriseViewModel viewModel;
    @Nullable
    private LifecycleOwner lifecycleOwner;
    /**
     * One slot per local field id, holding the LiveData currently watched under that id or null.
     */
    @SuppressWarnings("unchecked")
    private final LiveData<String>[] observedLiveData = new LiveData[3];
    /**
     * Created once per slot so the same instance can later be passed to removeObserver.
     */
    private final LiveDataObserver[] liveDataObservers = {new LiveDataObserver(0), new LiveDataObserver(1), new LiveDataObserver(2)};
    /**
     * Every bit set until the constructor's invalidateAll narrows it to 0x20.
     */
    private long dirtyFlags = -1;

    public MyEnterpriseBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 local field slots, matching the three LiveData slots.
        super(bindingComponent, root, 3);
        // Expects 32 views; index 0 is the root LinearLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds);
        this.checkSwitch = (Switch) bindings[24];
        this.createPeople = (TextView) bindings[20];
        this.alterEnterpriseImage = (ImageView) bindings[16];
        this.backCloseImage = (ImageView) bindings[4];
        this.mergeImage = (ImageView) bindings[31];
        this.moreImage = (ImageView) bindings[7];
        this.questionMarkImage = (ImageView) bindings[12];
        this.rightImage = (ImageView) bindings[19];
        this.adminCheckLayout = (LinearLayout) bindings[21];
        this.adminIsCheckLayout = (RelativeLayout) bindings[22];
        this.cloudLayout = (LinearLayout) bindings[26];
        this.mergeLayout = (RelativeLayout) bindings[29];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.myEnterpriseText = (TextView) bindings[18];
        this.certificateLayout = (RelativeLayout) bindings[11];
        this.moreLayout = (RelativeLayout) bindings[6];
        this.nameLayout = (RelativeLayout) bindings[8];
        this.shortNameLayout = (RelativeLayout) bindings[17];
        this.adminCheckText = (TextView) bindings[23];
        this.centerTitleText = (TextView) bindings[5];
        this.certificateText = (TextView) bindings[14];
        this.certificateTipText = (TextView) bindings[13];
        this.checkTipText = (TextView) bindings[25];
        this.statusText = (TextView) bindings[1];
        this.statusText.setTag(null);
        this.hintText = (TextView) bindings[3];
        this.hintText.setTag(null);
        this.enterpriseTipText = (TextView) bindings[9];
        this.verifiedText = (TextView) bindings[15];
        this.managementPlatformText = (TextView) bindings[28];
        this.mergeEnterpriseText = (TextView) bindings[30];
        this.enterpriseNameText = (TextView) bindings[2];
        this.enterpriseNameText.setTag(null);
        this.lineView = (View) bindings[10];
        this.yunManagementPlatformText = (TextView) bindings[27];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 is in every mask executeBindings tests (0x37, 0x31, 0x32, 0x34), so all three
            // texts are refreshed.
            dirtyFlags = 0x20L;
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
        // Id 2 is the activity and id 1 the view model; any other id returns false.
        if (2 == variableId) {
            setActivity((MyEnterpriseActivity) variable);
        }
        else if (1 == variableId) {
            setViewModel((MyEnterpriseViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActivity(@Nullable MyEnterpriseActivity activity) {
        // Only stores the reference: no dirty bit is set and executeBindings never reads the
        // activity, so nothing is rebound.
        this.activity = activity;
    }

    @Nullable
    public MyEnterpriseActivity getActivity() {
        return activity;
    }

    public void setViewModel(@Nullable MyEnterpriseViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x10 is in all three inner masks, so a new view model re-fetches all three
            // LiveData objects and moves each registration to them.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public MyEnterpriseViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The owner whose lifecycle the view model's LiveData fields are observed with. Data binding 1.3.1 has no
     * LiveData support, so this binding observes them itself.
     */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        // Before the first bind every slot is still null, so only the owner is stored here and
        // later registrations pick it up.
        for (int i = 0; i < observedLiveData.length; i++) {
            if (observedLiveData[i] != null) {
                // The observer is detached first because LiveData will not accept one observer
                // instance under two different owners; with a null owner the slot keeps its
                // LiveData but stops observing it until an owner is supplied.
                observedLiveData[i].removeObserver(liveDataObservers[i]);
                if (lifecycleOwner != null) {
                    observedLiveData[i].observe(lifecycleOwner, liveDataObservers[i]);
                }
            }
        }
    }

    /**
     * Observes liveData under localFieldId (0 name, 1 alias, 2 status) in place of what was observed there.
     */
    private boolean updateLiveDataRegistration(int localFieldId, @Nullable LiveData<String> liveData) {
        // Same instance already in the slot returns false and leaves the subscription as is.
        // Otherwise the old LiveData loses its observer, and the new one is observed only if an
        // owner is set; with no owner it is remembered here and subscribed when setLifecycleOwner
        // runs.
        LiveData<String> old = observedLiveData[localFieldId];
        if (old == liveData) {
            return false;
        }
        if (old != null) {
            old.removeObserver(liveDataObservers[localFieldId]);
        }
        observedLiveData[localFieldId] = liveData;
        if (liveData != null && lifecycleOwner != null) {
            liveData.observe(lifecycleOwner, liveDataObservers[localFieldId]);
        }
        return true;
    }

    private class LiveDataObserver implements Observer<String> {
        private final int localFieldId;

        LiveDataObserver(int localFieldId) {
            this.localFieldId = localFieldId;
        }

        @Override
        public void onChanged(@Nullable String value) {
            // The emitted value is ignored: onFieldChange only sets the dirty bit and
            // executeBindings reads the value back with getValue(). Field id 0 always counts as a
            // change, so every emission, including the current value LiveData delivers when the
            // owner becomes active, requests a rebind.
            if (onFieldChange(localFieldId, observedLiveData[localFieldId], 0)) {
                requestRebind();
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots: 0 comes from getSearchKeywordData and feeds enterpriseNameText, 1 from
        // getCreatorData feeds hintText, 2 from getEnterpriseNameData feeds statusText. The casts
        // assume each slot holds a MutableLiveData, which the view model getters return.
        switch (localFieldId) {
            case 0 :
                return onNameChanged((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onAliasChanged((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
            case 2 :
                return onStatusChanged((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onNameChanged(android.arch.lifecycle.MutableLiveData<String> viewModelName, int fieldId) {
        // Only field id 0 marks the bit; LiveDataObserver always passes 0.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onAliasChanged(android.arch.lifecycle.MutableLiveData<String> viewModelAlias, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onStatusChanged(android.arch.lifecycle.MutableLiveData<String> viewModelStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so an emission during the pass sets fresh bits and
        // schedules another rebind.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.valvirex.android.enterprise.MyEnterpriseViewModel viewModel = this.viewModel;
        java.lang.String viewModelStatusValue = null;
        java.lang.String viewModelNameValue = null;
        java.lang.String viewModelAliasValue = null;

        // 0x37 covers the three value bits, the view model bit and invalidate-all.
        if ((dirtyFlags & 0x37L) != 0) {


                // Example: an emission from slot 0 sets 0x1; 0x1 & 0x31 is nonzero while 0x1 &
                // 0x32 and 0x1 & 0x34 are zero, so only this block re-reads its LiveData and only
                // enterpriseNameText is rewritten.
                if ((dirtyFlags & 0x31L) != 0) {
                        android.arch.lifecycle.MutableLiveData<String> viewModelName = null;
                        if (viewModel != null) {
                            // read viewModel.name
                            viewModelName = viewModel.getSearchKeywordData();
                        }
                        // Re-registering on each pass keeps the slot on whatever LiveData the
                        // current view model returns; a null view model empties the slot and stops
                        // observing it.
                        updateLiveDataRegistration(0, viewModelName);

                        // A null LiveData or a null value leaves the local null, and null is what
                        // reaches setText.
                        if (viewModelName != null) {
                            // read viewModel.name.getValue()
                            viewModelNameValue = viewModelName.getValue();
                        }
                }
                if ((dirtyFlags & 0x32L) != 0) {
                        android.arch.lifecycle.MutableLiveData<String> viewModelAlias = null;
                        if (viewModel != null) {
                            // read viewModel.alias
                            viewModelAlias = viewModel.getCreatorData();
                        }
                        updateLiveDataRegistration(1, viewModelAlias);

                        if (viewModelAlias != null) {
                            // read viewModel.alias.getValue()
                            viewModelAliasValue = viewModelAlias.getValue();
                        }
                }
                if ((dirtyFlags & 0x34L) != 0) {
                        android.arch.lifecycle.MutableLiveData<String> viewModelStatus = null;
                        if (viewModel != null) {
                            // read viewModel.status
                            viewModelStatus = viewModel.getEnterpriseNameData();
                        }
                        updateLiveDataRegistration(2, viewModelStatus);

                        if (viewModelStatus != null) {
                            // read viewModel.status.getValue()
                            viewModelStatusValue = viewModelStatus.getValue();
                        }
                }
        }
        // The apply step repeats the read masks, so each text is written only in a pass where its
        // value was read.
        if ((dirtyFlags & 0x34L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, viewModelStatusValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.hintText, viewModelAliasValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.enterpriseNameText, viewModelNameValue);
        }
    }
    @NonNull
    public static MyEnterpriseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyEnterpriseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil returns the base binding type for this layout, hence the cast.
        return (MyEnterpriseBinding)DataBindingUtil.inflate(inflater, R.layout.activity_my_enterprise, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MyEnterpriseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyEnterpriseBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the new root directly.
        return bind(inflater.inflate(R.layout.activity_my_enterprise, null, false), bindingComponent);
    }
    @NonNull
    public static MyEnterpriseBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyEnterpriseBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout's tag; any other tag, including none, throws.
        if (!"layout/activity_my_enterprise_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MyEnterpriseBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.name
        flag 1 (0x2L): viewModel.alias
        flag 2 (0x4L): viewModel.status
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): invalidate all
    flag mapping end*/
}
