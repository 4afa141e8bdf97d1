package com.valvirex.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.login.CountryCodeActivity;
import com.jalrovik.widget.FastSideBar;

/**
 * Binds R.layout.activity_country_code to the activity's observable state: the reload button and
 * the country list swap on emptyVisible; while searchActive the cancel button shows and the index
 * bar hides; the mask covers the list while searchFocused, and the results show once a search ran.
 */
public class ActivityCountryCodeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.reload_button, 2);
        sViewsWithIds.put(R.id.country_recycler_view, 3);
        sViewsWithIds.put(R.id.search_recycler_view, 4);
        sViewsWithIds.put(R.id.search_edit, 5);
        sViewsWithIds.put(R.id.cancel_button, 6);
        sViewsWithIds.put(R.id.search_layout, 7);
        sViewsWithIds.put(R.id.search_mask, 8);
        sViewsWithIds.put(R.id.side_bar, 9);
    }
    @NonNull
    public final View backButton;
    @NonNull
    public final TextView reloadButton;
    @NonNull
    public final RecyclerView countryRecyclerView;
    @NonNull
    public final RecyclerView searchRecyclerView;
    @NonNull
    public final EditText searchEdit;
    @NonNull
    public final TextView cancelButton;
    @NonNull
    public final LinearLayout searchLayout;
    @NonNull
    public final View searchMask;
    @NonNull
    public final FastSideBar sideBar;
    @Nullable
    private CountryCodeActivity activity;
    private long dirtyFlags = -1;

    public ActivityCountryCodeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observed fields: 0 emptyVisible, 1 searchActive, 2 searchFocused.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        ((View) bindings[0]).setTag(null);
        this.backButton = (View) bindings[1];
        this.reloadButton = (TextView) bindings[2];
        this.countryRecyclerView = (RecyclerView) bindings[3];
        this.searchRecyclerView = (RecyclerView) bindings[4];
        this.searchEdit = (EditText) bindings[5];
        this.cancelButton = (TextView) bindings[6];
        this.searchLayout = (LinearLayout) bindings[7];
        this.searchMask = (View) bindings[8];
        this.sideBar = (FastSideBar) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    public void setActivity(@Nullable CountryCodeActivity activity) {
        this.activity = activity;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        if (activity == null) {
            return;
        }
        updateRegistration(0, activity.emptyVisible);
        updateRegistration(1, activity.searchActive);
        updateRegistration(2, activity.searchFocused);
        boolean empty = isTrue(activity.emptyVisible);
        boolean active = isTrue(activity.searchActive);
        boolean focused = isTrue(activity.searchFocused);
        reloadButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        countryRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(active ? View.VISIBLE : View.GONE);
        searchRecyclerView.setVisibility(active && !focused ? View.VISIBLE : View.GONE);
        sideBar.setVisibility(active || empty ? View.GONE : View.VISIBLE);
        searchMask.setVisibility(focused ? View.VISIBLE : View.GONE);
    }

    private static boolean isTrue(ObservableField<Boolean> field) {
        return Boolean.TRUE.equals(field.get());
    }

    @NonNull
    public static ActivityCountryCodeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_country_code_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityCountryCodeBinding(bindingComponent, view);
    }
}
