/*
 * Binds a ranking list row to a ConferenceRankItemHolder, whose six observable fields drive the
 * rank badge, avatar image, user name, praise icon and label states. Each field change, and each
 * new holder, only sets bits in mDirtyFlags; the views are updated later in executeBindings, which
 * reads and clears the bits and then refreshes just the views whose masks intersect them.
 * updateRegistration slots 0 to 5 are the same numbers that onFieldChange switches on, so a change
 * in one field reaches the matching onChange method. Build instances through inflate or bind,
 * which check the root view's layout tag before constructing.
 */
package com.valvirex.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.holder.ConferenceRankItemHolder;
import com.valvirex.android.common.adapter.ImageBindingAdapter;
import com.valvirex.android.common.converter.RankBindingAdapter;

/**
 * Holds direct view references for one inflated row. mHolder is the only data input; all
 * observable state it exposes is reached through the holder at bind time.
 */
public class RecycleRankConferenceItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final View areaLike;
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final Guideline guideline2;
    @NonNull
    public final ImageView ivPraise;
    @NonNull
    public final ImageView ivUserAvatar;
    @NonNull
    public final LinearLayout llRankInfo;
    @NonNull
    public final TextView tvLikeCount;
    @NonNull
    public final TextView tvPraiseLabel;
    @NonNull
    public final TextView tvRankLabel;
    @NonNull
    public final TextView tvRankNumber;
    @NonNull
    public final TextView tvRankStatus;
    @NonNull
    public final TextView tvUserName;
    /**
     * Set through setHolder or setVariable; null is allowed, and then every bound value reads as
     * null or false.
     */
    @Nullable
    private ConferenceRankItemHolder mHolder;
    /**
     * Praise value last passed to setPraiseIcon, handed back to it on the next update as the
     * previous value; it starts as null.
     */
    private Boolean mOldPraised;
    // Bits 0x01-0x20 mark changed observable fields, 0x40 the holder, 0x80 a full rebind.
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        // Views found by resource id rather than by layout tag, each mapped to its slot in the
        // bindings array filled by mapBindings.
        sViewsWithIds = new SparseIntArray();
        RecycleRankConferenceItemBinding.sViewsWithIds.put(R.id.guideline, 8);
        RecycleRankConferenceItemBinding.sViewsWithIds.put(R.id.area_like, 9);
        RecycleRankConferenceItemBinding.sViewsWithIds.put(R.id.guideline2, 10);
        RecycleRankConferenceItemBinding.sViewsWithIds.put(R.id.tv_like_count, 11);
        RecycleRankConferenceItemBinding.sViewsWithIds.put(R.id.ll_rank_info, 12);
    }

    /**
     * 6 is the number of observable slots this binding can register, matching cases 0 to 5 in
     * onFieldChange.
     */
    public RecycleRankConferenceItemBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View view) {
        super(bindingComponent, view, 6);
        // 13 slots: indices 0 to 7 come from tagged views in the layout and 8 to 12 from the id
        // table above.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 13, RecycleRankConferenceItemBinding.sIncludes, RecycleRankConferenceItemBinding.sViewsWithIds);
        this.areaLike = (View) bindings[9];
        this.guideline = (Guideline) bindings[8];
        this.guideline2 = (Guideline) bindings[10];
        this.ivPraise = (ImageView) bindings[4];
        // Views located by layout tag have the tag cleared after mapping; views found by id, such
        // as the guidelines, are left as they are.
        this.ivPraise.setTag((Object) null);
        this.ivUserAvatar = (ImageView) bindings[2];
        this.ivUserAvatar.setTag((Object) null);
        this.llRankInfo = (LinearLayout) bindings[12];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.tvLikeCount = (TextView) bindings[11];
        this.tvPraiseLabel = (TextView) bindings[5];
        this.tvPraiseLabel.setTag((Object) null);
        this.tvRankLabel = (TextView) bindings[6];
        this.tvRankLabel.setTag((Object) null);
        this.tvRankStatus = (TextView) bindings[7];
        this.tvRankStatus.setTag((Object) null);
        this.tvRankNumber = (TextView) bindings[1];
        this.tvRankNumber.setTag((Object) null);
        this.tvUserName = (TextView) bindings[3];
        this.tvUserName.setTag((Object) null);
        // Stores this binding on the root view so the row can find its binding again.
        this.setRootTag(view);
        // Schedules a first full bind, so a new binding shows holder data (or the empty state)
        // without waiting for a field change.
        this.invalidateAll();
    }

    @NonNull
    public static RecycleRankConferenceItemBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecycleRankConferenceItemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind, so the layout tag check still applies.
        return bind(layoutInflater.inflate(R.layout.recycle_rank_conference_item, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static RecycleRankConferenceItemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecycleRankConferenceItemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent, @Nullable final DataBindingComponent bindingComponent) {
        // Unlike the two-argument form, this lets the caller supply a parent and choose whether to
        // attach to it.
        return (RecycleRankConferenceItemBinding) DataBindingUtil.inflate(layoutInflater, R.layout.recycle_rank_conference_item, viewGroup, attachToParent, bindingComponent);
    }

    @NonNull
    public static RecycleRankConferenceItemBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecycleRankConferenceItemBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from any other layout fails here with a
        // RuntimeException instead of a bad cast later.
        if ("layout/recycle_rank_conference_item_0".equals(view.getTag())) {
            return new RecycleRankConferenceItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Only fieldId 0 marks the field dirty and returns true; any other id returns false and leaves
     * the flags unchanged.
     */
    private boolean onChangeCurDataObs(final ObservableField<Boolean> observableField, final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x10L;
            return true;
        }
    }

    private boolean onChangePlaceImageObs(final ObservableField<Integer> observableField, final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
            return true;
        }
    }

    private boolean onChangePraisedObs(final ObservableField<Boolean> observableField, final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
            return true;
        }
    }

    private boolean onChangeRankNumberObs(final ObservableField<Integer> observableField, final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
            return true;
        }
    }

    private boolean onChangeUserAvatarObs(final ObservableField<String> observableField, final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x8L;
            return true;
        }
    }

    private boolean onChangeUserNameObs(final ObservableField<String> observableField, final int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x20L;
            return true;
        }
    }

    /**
     * Runs the pending update. Each value is read from the holder only when its mask hits the
     * dirty bits, and each view is set only under that same mask.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reads and clears the flags in one locked step, so a change arriving during the
            // update sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once into a local so every branch below works from the same holder even if
        // setHolder runs meanwhile.
        ConferenceRankItemHolder holder = this.mHolder;
        String userName;
        Boolean praised;
        Integer rankNumber;
        String userAvatar;
        Integer placeImage;
        boolean curData;
        boolean notCurData;
        // With no bits set nothing is read, every local takes its empty default, and each view
        // guard below fails, so no view is touched.
        if ((0xFFL & dirtyFlags) != 0L) {
            // Each mask joins the field's own bit with 0x40 and 0x80; for example 0xC1 is 0x01 |
            // 0x40 | 0x80, so a new holder or a full rebind rereads every field.
            if ((dirtyFlags & 0xC1L) != 0L) {
                ObservableField<Boolean> praisedObs;
                if (holder != null) {
                    praisedObs = holder.praisedObs;
                } else {
                    praisedObs = null;
                }
                // Moves the slot 0 listener to the current holder's field, or clears it when the
                // holder or field is null.
                this.updateRegistration(0, praisedObs);
                if (praisedObs != null) {
                    praised = praisedObs.get();
                } else {
                    praised = null;
                }
            } else {
                // This value is left unused in that case, because the praise update below runs
                // only under the same mask.
                praised = null;
            }
            if ((dirtyFlags & 0xC2L) != 0L) {
                ObservableField<Integer> rankNumberObs;
                if (holder != null) {
                    rankNumberObs = holder.rankNumberObs;
                } else {
                    rankNumberObs = null;
                }
                this.updateRegistration(1, rankNumberObs);
                if (rankNumberObs != null) {
                    rankNumber = rankNumberObs.get();
                } else {
                    rankNumber = null;
                }
            } else {
                rankNumber = null;
            }
            if ((dirtyFlags & 0xCCL) != 0L) {
                ObservableField<Integer> placeImageObs;
                ObservableField<String> userAvatarObs;
                if (holder != null) {
                    placeImageObs = holder.placeImageObs;
                    userAvatarObs = holder.userAvatarObs;
                } else {
                    placeImageObs = null;
                    userAvatarObs = null;
                }
                this.updateRegistration(2, placeImageObs);
                this.updateRegistration(3, userAvatarObs);
                if (placeImageObs != null) {
                    placeImage = placeImageObs.get();
                } else {
                    placeImage = null;
                }
                if (userAvatarObs != null) {
                    userAvatar = userAvatarObs.get();
                } else {
                    userAvatar = null;
                }
            } else {
                placeImage = null;
                userAvatar = null;
            }
            if ((dirtyFlags & 0xD0L) != 0L) {
                ObservableField<Boolean> curDataObs;
                if (holder != null) {
                    curDataObs = holder.curDataObs;
                } else {
                    curDataObs = null;
                }
                this.updateRegistration(4, curDataObs);
                // safeUnbox turns a null or missing value into false, so with no holder the labels
                // are disabled and the status view gets the negated value, true.
                curData = ViewDataBinding.safeUnbox(curDataObs != null ? curDataObs.get() : null);
                notCurData = !curData;
            } else {
                curData = false;
                notCurData = false;
            }
            if ((dirtyFlags & 0xE0L) != 0L) {
                ObservableField<String> userNameObs;
                if (holder != null) {
                    userNameObs = holder.userNameObs;
                } else {
                    userNameObs = null;
                }
                this.updateRegistration(5, userNameObs);
                if (userNameObs != null) {
                    userName = userNameObs.get();
                } else {
                    userName = null;
                }
            } else {
                userName = null;
            }
        } else {
            userName = null;
            praised = null;
            rankNumber = null;
            userAvatar = null;
            placeImage = null;
            curData = false;
            notCurData = false;
        }
        // Kept in a local so the icon update and the later mOldPraised write use the same test.
        long praisedFlags = dirtyFlags & 0xC1L;
        if (praisedFlags != 0L) {
            // The previous value is passed along with the new one; a change of praisedObs alone
            // (bits 0x01) reaches only this call.
            RankBindingAdapter.setPraiseIcon(this.ivPraise, this.mOldPraised, praised);
        }
        if ((0xCCL & dirtyFlags) != 0L) {
            // The placeholder resource is passed twice, and the avatar reloads when either the URL
            // (0x08) or the placeholder (0x04) changes, since both sit in 0xCC.
            ImageBindingAdapter.loadImage(this.ivUserAvatar, userAvatar, (Float) null, Boolean.valueOf(true), placeImage, placeImage);
        }
        // Example: a curDataObs change sets 0x10; 0xD0 & 0x10 is nonzero, while 0xC1, 0xC2, 0xCC
        // and 0xE0 are not, so only these three views change.
        if ((0xD0L & dirtyFlags) != 0L) {
            this.tvPraiseLabel.setEnabled(curData);
            this.tvRankLabel.setEnabled(curData);
            // The status view takes the opposite flag from the labels above.
            this.tvRankStatus.setVisibility(ImageBindingAdapter.toVisibility(notCurData));
        }
        if ((0xC2L & dirtyFlags) != 0L) {
            // The third argument is fixed at false for this row type.
            RankBindingAdapter.setRankBadge(this.tvRankNumber, rankNumber, Boolean.valueOf(false));
        }
        if ((dirtyFlags & 0xE0L) != 0L) {
            TextViewBindingAdapter.setText(this.tvUserName, userName);
        }
        // Updated only after the icon call, so setPraiseIcon gets the value from before this
        // update as the previous state.
        if (praisedFlags != 0L) {
            this.mOldPraised = praised;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit remains, including the 0x80 set by invalidateAll.
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only 0x80, which every mask in executeBindings includes, so all views are
            // refreshed on the next pass.
            this.mDirtyFlags = 128L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Routes a listener callback by registration slot; the numbers must match the
        // updateRegistration calls in executeBindings.
        switch (localFieldId) {
            default: {
                return false;
            }
            case 0: {
                return this.onChangePraisedObs((ObservableField<Boolean>) object, fieldId);
            }
            case 1: {
                return this.onChangeRankNumberObs((ObservableField<Integer>) object, fieldId);
            }
            case 2: {
                return this.onChangePlaceImageObs((ObservableField<Integer>) object, fieldId);
            }
            case 3: {
                return this.onChangeUserAvatarObs((ObservableField<String>) object, fieldId);
            }
            case 4: {
                return this.onChangeCurDataObs((ObservableField<Boolean>) object, fieldId);
            }
            case 5: {
                return this.onChangeUserNameObs((ObservableField<String>) object, fieldId);
            }
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Only variable id 3 is accepted here; other ids return false so the caller knows this
        // binding does not hold them.
        if (3 == variableId) {
            this.setHolder((ConferenceRankItemHolder)variable);
            return true;
        }
        return false;
    }

    /**
     * Sets 0x40 before asking for a rebind, so the next pass rereads every field of the new holder
     * and moves all six registrations to it.
     */
    public void setHolder(@Nullable final ConferenceRankItemHolder mHolder) {
        this.mHolder = mHolder;
        synchronized (this) {
            this.mDirtyFlags |= 0x40L;
        }
        // Sends change notice for the same id 3 that setVariable accepts.
        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public ConferenceRankItemHolder getHolder() {
        return this.mHolder;
    }
}
