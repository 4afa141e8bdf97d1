/*
 * Binds the received-praise screen, switching a list and an empty-state container on and off by a
 * page status. A PraiseReceivedActivity is the binding's only variable. executeBindings reads its
 * pageStatusObs along with its PAGE_EMPTY_STATUS and PAGE_CONTENT_STATUS values, and each view's
 * visibility follows one comparison. A change to pageStatusObs comes back through onFieldChange as
 * bit 0x1, the activity setter sets 0x2 and invalidateAll sets 0x4; any of these bits triggers the
 * same full recompute.
 */
package com.valvirex.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.PraiseReceivedActivity;
import com.valvirex.android.common.adapter.ImageBindingAdapter;

public class ReceivedPraiseBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    private final RelativeLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;
    @Nullable
    private PraiseReceivedActivity praiseActivity;

    public ReceivedPraiseBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed local field: the page status observable, registered as id 0.
        super(bindingComponent, root, 1);
        // Slots: root 0, list 1, empty-state container 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[2];
        this.contentLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 marks a full invalidate. executeBindings masks with 0x7, so any of the three
            // bits leads to the same work.
            dirtyFlags = 0x4L;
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
        // Variable id 1 is the activity; other ids are refused with false.
        if (1 == variableId) {
            setPraiseActivity((PraiseReceivedActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPraiseActivity(@Nullable PraiseReceivedActivity PraiseActivity) {
        this.praiseActivity = PraiseActivity;
        synchronized(this) {
            // Bit 0x2 is covered by the 0x7 mask, so a new activity, or null, recomputes both
            // visibilities.
            dirtyFlags |= 0x2L;
        }
        // Notifies property id 1, then schedules a rebind. Until that rebind runs,
        // hasPendingBindings stays true because 0x2 is set.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public PraiseReceivedActivity getPraiseActivity() {
        return praiseActivity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePageStatusObs((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePageStatusObs(ObservableField<Integer> PageStatusObs, int fieldId) {
        // An ObservableField signals a value change with field id 0. Only that id sets 0x1 and
        // asks the base class for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a status change during the pass raises a new
            // bit rather than being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        boolean pageStatusEmpty = false;
        boolean pageStatusContent = false;

        int praiseActivityPAGECONTENTSTATUS = 0;
        int praiseActivityPAGEEMPTYSTATUS = 0;
        PraiseReceivedActivity praiseActivity = this.praiseActivity;
        int PageStatusMerge = 0;
        java.lang.Integer pageStatusObsGet = null;
        ObservableField<Integer> pageStatusObs = null;

        if ((dirtyFlags & 0x7L) != 0) {


                // The status constants are read from the activity instance. With no activity set,
                // they stay 0 and the observable stays null.
                if (praiseActivity != null) {
                    // read PAGE_CONTENT_STATUS
                    praiseActivityPAGECONTENTSTATUS = praiseActivity.PAGE_CONTENT_STATUS;
                    // read praiseActivity.pageStatusObs
                    pageStatusObs = praiseActivity.pageStatusObs;
                    // read PAGE_EMPTY_STATUS
                    praiseActivityPAGEEMPTYSTATUS = praiseActivity.PAGE_EMPTY_STATUS;
                }
                // Moves the id-0 listener onto the current activity's observable, or drops it when
                // there is none.
                updateRegistration(0, pageStatusObs);


                // A null observable leaves the boxed status null.
                if (pageStatusObs != null) {
                    // read praiseActivity.pageStatusObs.get()
                    pageStatusObsGet = pageStatusObs.get();
                }


                // unbox praiseActivity.pageStatusObs.get()
                PageStatusMerge = ViewDataBinding.safeUnbox(pageStatusObsGet);


                // compare with PAGE_EMPTY_STATUS
                pageStatusEmpty = (PageStatusMerge == praiseActivityPAGEEMPTYSTATUS);
                // compare with PAGE_CONTENT_STATUS
                pageStatusContent = (PageStatusMerge == praiseActivityPAGECONTENTSTATUS);
        }
        // The status is unboxed with safeUnbox, so a null status counts as 0. Example: with no
        // activity set, the status and both constants are all 0, so both comparisons are true and
        // both views receive toVisibility(true). The mask here is the same as in the branch above,
        // so the comparisons are always fresh when used.
        if ((dirtyFlags & 0x7L) != 0) {

                // The empty-state container follows the empty comparison and the list follows the
                // content comparison. A status that matches neither constant gives both views
                // toVisibility(false).
                this.contentLayout.setVisibility(ImageBindingAdapter.toVisibility(pageStatusEmpty));
                this.recyclerView.setVisibility(ImageBindingAdapter.toVisibility(pageStatusContent));
        }
    }

    @NonNull
    public static ReceivedPraiseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ReceivedPraiseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil with the screen layout id; attachToParent decides whether
        // the root joins parent.
        return DataBindingUtil.inflate(inflater, R.layout.activity_received_parise, parent, attachToParent, bindingComponent);
    }
    @NonNull
    public static ReceivedPraiseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ReceivedPraiseBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks and wraps the root through
        // bind.
        return bind(inflater.inflate(R.layout.activity_received_parise, null, false), bindingComponent);
    }
    @NonNull
    public static ReceivedPraiseBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ReceivedPraiseBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root tag, quoting the tag it found in
        // the exception.
        if (!"layout/activity_received_parise_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReceivedPraiseBinding(bindingComponent, view);
    }
}
