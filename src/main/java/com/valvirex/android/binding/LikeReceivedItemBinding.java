/*
 * Binds one row of the likes-received list. An avatar image and a time text are refreshed from
 * three observable fields on a LikeReceivedItemHolder; the person, subtitle and guideline views
 * are only looked up. setHolder or setVariable store the holder and mark it dirty, and changes
 * inside its observables arrive through onFieldChange, which sets one bit per observable.
 * executeBindings then snapshots the bits, re-reads only the observables whose bits (or the holder
 * bit) are set, re-registers listeners on them, and pushes the values through ImageBindingAdapter
 * and RankBindingAdapter.
 */
package com.valvirex.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.holder.LikeReceivedItemHolder;
import com.valvirex.android.common.adapter.ImageBindingAdapter;
import com.valvirex.android.common.converter.RankBindingAdapter;

public class LikeReceivedItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These views have no expressions and take slots 3 to 5. The root is slot 0, the avatar
        // slot 1 and the time text slot 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline, 3);
        sViewsWithIds.put(R.id.tv_like_person, 4);
        sViewsWithIds.put(R.id.tv_like_subtitle, 5);
    }

    /**
     * Bit layout: 0x1 is the avatar observable, 0x2 the praise time observable, 0x4 the place
     * image observable, 0x8 the holder, and 0x10 a full invalidate. The field starts as -1 (all
     * bits) until the constructor's invalidateAll replaces it.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView ivUserAvatar;

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final TextView tvLikePerson;

    @NonNull
    public final TextView tvLikeSubtitle;

    @NonNull
    public final TextView tvLikeTime;
    @Nullable
    private LikeReceivedItemHolder holder;

    public LikeReceivedItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three local fields are observed, numbered 0 to 2 exactly as in onFieldChange and the
        // updateRegistration calls.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.guideline = (Guideline) bindings[3];
        this.ivUserAvatar = (ImageView) bindings[1];
        this.ivUserAvatar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvLikePerson = (TextView) bindings[4];
        this.tvLikeSubtitle = (TextView) bindings[5];
        this.tvLikeTime = (TextView) bindings[2];
        this.tvLikeTime.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is in both masks that executeBindings checks (0x1d and 0x1a), so a full
            // invalidate recomputes both the image and the time.
            dirtyFlags = 0x10L;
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
        // Variable id 1 is the holder. Any other id returns false, so the caller can tell the
        // value was not consumed.
        if (1 == variableId) {
            setHolder((LikeReceivedItemHolder) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHolder(@Nullable LikeReceivedItemHolder Holder) {
        this.holder = Holder;
        synchronized(this) {
            // Bit 0x8 lies in both 0x1d and 0x1a, so a new holder, including null, refreshes every
            // bound view.
            dirtyFlags |= 0x8L;
        }
        // Reports property id 1 to property-change callbacks, then requestRebind schedules a pass
        // that runs executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public LikeReceivedItemHolder getHolder() {
        return holder;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index under which the observable was registered in executeBindings.
        // Returning true tells the base class that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeUserAvatarObs((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangePraiseTimeObs((ObservableField<Long>) object, fieldId);
            case 2 :
                return onChangePlaceImgObs((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUserAvatarObs(ObservableField<String> UserAvatarObs, int fieldId) {
        // An ObservableField reports a change of its value with field id 0. Only that id sets the
        // avatar bit; any other id is ignored and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePraiseTimeObs(ObservableField<Long> PraiseTimeObs, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlaceImgObs(ObservableField<Integer> PlaceImgObs, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock. A change that arrives during this pass
            // then sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Long holderPraiseTimeObsGet = null;
        java.lang.String holderUserAvatarObsGet = null;
        java.lang.Integer holderPlaceImgObsGet = null;
        android.databinding.ObservableField<java.lang.Long> holderPraiseTimeObs = null;
        LikeReceivedItemHolder holder = this.holder;
        android.databinding.ObservableField<java.lang.String> holderUserAvatarObs = null;
        android.databinding.ObservableField<java.lang.Integer> holderPlaceImgObs = null;

        // 0x1f covers every bit. The inner masks split the work so that a time change alone does
        // not reload the image.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x1d means full invalidate, holder, place image or avatar. Example: only the avatar
            // observable fired, so flags are 0x1; 0x1 & 0x1d is nonzero and this branch runs,
            // while 0x1 & 0x1a is zero and the time is left alone.
            if ((dirtyFlags & 0x1dL) != 0) {

                if (holder != null) {
                    // read holder.userAvatarObs
                    holderUserAvatarObs = holder.userAvatarObs;
                    // read holder.placeImgObs
                    holderPlaceImgObs = holder.placeImgObs;
                }
                // Registering under the same local ids on every pass moves the listeners to the
                // current holder's observables. A null observable drops the previous registration.
                updateRegistration(0, holderUserAvatarObs);
                updateRegistration(2, holderPlaceImgObs);


                if (holderUserAvatarObs != null) {
                    // read holder.userAvatarObs.get()
                    holderUserAvatarObsGet = holderUserAvatarObs.get();
                }
                if (holderPlaceImgObs != null) {
                    // read holder.placeImgObs.get()
                    holderPlaceImgObsGet = holderPlaceImgObs.get();
                }
            }
            // 0x1a means full invalidate, holder or praise time.
            if ((dirtyFlags & 0x1aL) != 0) {

                if (holder != null) {
                    // read holder.praiseTimeObs
                    holderPraiseTimeObs = holder.praiseTimeObs;
                }
                updateRegistration(1, holderPraiseTimeObs);


                if (holderPraiseTimeObs != null) {
                    // read holder.praiseTimeObs.get()
                    holderPraiseTimeObsGet = holderPraiseTimeObs.get();
                }
            }
        }
        if ((dirtyFlags & 0x1dL) != 0) {

                // With no holder, or with empty observables, null is passed for both the URL and
                // the place image. The same place image value fills both of the last two
                // arguments.
                ImageBindingAdapter.loadImage(this.ivUserAvatar, holderUserAvatarObsGet, (java.lang.Float) null, (java.lang.Boolean) true, holderPlaceImgObsGet, holderPlaceImgObsGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

                // This runs under the same mask as the read above, so the value passed is the one
                // just read, or null if the holder or its observable is missing.
                RankBindingAdapter.setPraiseTime(this.tvLikeTime, holderPraiseTimeObsGet);
        }
    }

    @NonNull
    public static LikeReceivedItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LikeReceivedItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil with the row layout id; attachToParent decides whether the
        // row is added to parent.
        return DataBindingUtil.inflate(inflater, R.layout.recycle_like_received_item, parent, attachToParent, bindingComponent);
    }
    @NonNull
    public static LikeReceivedItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LikeReceivedItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks and wraps the root through
        // bind.
        return bind(inflater.inflate(R.layout.recycle_like_received_item, null, false), bindingComponent);
    }
    @NonNull
    public static LikeReceivedItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LikeReceivedItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this row layout is accepted. Otherwise a RuntimeException names
        // the tag that was found.
        if (!"layout/recycle_like_received_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LikeReceivedItemBinding(bindingComponent, view);
    }
}
