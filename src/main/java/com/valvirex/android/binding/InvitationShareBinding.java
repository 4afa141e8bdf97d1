/*
 * Binds the share dialog layout to typed fields: a grid of share types and a cancel text. The
 * layout declares no variables and no observed values. The dirty-flag cycle therefore only records
 * the single full-invalidate bit, and executeBindings has nothing to write to the views. The class
 * is mainly used for view lookup through its inflate and bind factories.
 */
package com.valvirex.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;

public class InvitationShareBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root,
        // so the grid lands in slot 1 and the cancel text in slot 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gv_share_types, 1);
        sViewsWithIds.put(R.id.tv_share_cancel, 2);
    }

    private long dirtyFlags = -1;
    @NonNull
    public final GridView gvShareTypes;

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView tvShareCancel;

    public InvitationShareBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, so onFieldChange can never be reached with a real id.
        super(bindingComponent, root, 0);
        // The array has three slots: the root plus the two id-mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.gvShareTypes = (GridView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvShareCancel = (TextView) bindings[2];
        setRootTag(root);
        // Starts in the full-invalidate state, so hasPendingBindings reports true until the first
        // pass has run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs; 0x1 is the only bit this class ever uses.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag value counts as pending, including the initial -1 before the
            // constructor finishes.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // This only clears the pending flags. There are no expressions to evaluate, so a rebind
        // pass leaves the views exactly as they were inflated.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @NonNull
    public static InvitationShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static InvitationShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // Inflation goes through DataBindingUtil with the dialog layout id; attachToParent decides
        // whether the root is added to parent.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_invitation_share, parent, attachToParent, bindingComponent);
    }
    @NonNull
    public static InvitationShareBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static InvitationShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then validates and wraps the root through
        // bind.
        return bind(inflater.inflate(R.layout.dialog_invitation_share, null, false), bindingComponent);
    }
    @NonNull
    public static InvitationShareBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static InvitationShareBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view carrying this exact layout tag is accepted. Any other view, including one
        // with a null tag, raises a RuntimeException that quotes the tag it found.
        if (!"layout/dialog_invitation_share_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new InvitationShareBinding(bindingComponent, view);
    }
}
