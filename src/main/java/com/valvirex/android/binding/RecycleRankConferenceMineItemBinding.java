/*
 * Binds the user's own ranking row to a MineConferenceRankHolder, following the same scheme as the
 * general row binding: six observable fields, each with one dirty bit, plus 0x40 for a new holder
 * and 0x80 for a full rebind. Listener callbacks and setHolder only set bits and request a rebind;
 * executeBindings takes and clears the bits, rereads the matching holder fields and refreshes the
 * matching views. This row differs in its RelativeLayout root, an extra turn area and label whose
 * visibility follows the negated curData flag, a rank status view located by id and left unbound,
 * and a badge call that passes true.
 */
package com.valvirex.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.rank.holder.MineConferenceRankHolder;
import com.valvirex.android.common.adapter.ImageBindingAdapter;
import com.valvirex.android.common.converter.RankBindingAdapter;

/**
 * Holds view references for one row of the user's own ranking; all changing data comes from
 * mHolder's observable fields.
 */
public class RecycleRankConferenceMineItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final View areaLike;
    @NonNull
    public final View areaTurn;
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
    public final TextView tvAreaTurnLabel;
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
     * May be null; executeBindings then reads null for every object field and false for the two
     * flags.
     */
    @Nullable
    private MineConferenceRankHolder mHolder;
    /**
     * Praise value from the last icon update; it starts as null and changes only when the praise
     * branch of executeBindings runs.
     */
    private Boolean mOldPraised;
    // Bits 0x01-0x20 mark changed observable fields, 0x40 the holder, 0x80 a full rebind.
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout root;

    static {
        // Views found by resource id, not by layout tag; here that includes the rank status text,
        // so it gets no value from the holder.
        sViewsWithIds = new SparseIntArray();
        RecycleRankConferenceMineItemBinding.sViewsWithIds.put(R.id.tv_rank_status, 8);
        RecycleRankConferenceMineItemBinding.sViewsWithIds.put(R.id.area_like, 9);
        RecycleRankConferenceMineItemBinding.sViewsWithIds.put(R.id.area_turn, 10);
        RecycleRankConferenceMineItemBinding.sViewsWithIds.put(R.id.guideline, 11);
        RecycleRankConferenceMineItemBinding.sViewsWithIds.put(R.id.guideline2, 12);
        RecycleRankConferenceMineItemBinding.sViewsWithIds.put(R.id.tv_like_count, 13);
        RecycleRankConferenceMineItemBinding.sViewsWithIds.put(R.id.ll_rank_info, 14);
    }

    /**
     * Declares six observable slots, one for each case handled in onFieldChange.
     */
    public RecycleRankConferenceMineItemBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View view) {
        super(bindingComponent, view, 6);
        // 15 slots: indices 0 to 7 from tagged layout views, 8 to 14 from the id table.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 15, RecycleRankConferenceMineItemBinding.sIncludes, RecycleRankConferenceMineItemBinding.sViewsWithIds);
        this.areaLike = (View) bindings[9];
        this.areaTurn = (View) bindings[10];
        this.guideline = (Guideline) bindings[11];
        this.guideline2 = (Guideline) bindings[12];
        this.ivPraise = (ImageView) bindings[4];
        // Tags are cleared only on tag-mapped views; tvRankStatus, found by id, keeps its tag and
        // is never touched in executeBindings.
        this.ivPraise.setTag((Object) null);
        this.ivUserAvatar = (ImageView) bindings[2];
        this.ivUserAvatar.setTag((Object) null);
        this.llRankInfo = (LinearLayout) bindings[14];
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag((Object) null);
        this.tvLikeCount = (TextView) bindings[13];
        this.tvPraiseLabel = (TextView) bindings[5];
        this.tvPraiseLabel.setTag((Object) null);
        this.tvRankLabel = (TextView) bindings[6];
        this.tvRankLabel.setTag((Object) null);
        this.tvAreaTurnLabel = (TextView) bindings[7];
        this.tvAreaTurnLabel.setTag((Object) null);
        this.tvRankNumber = (TextView) bindings[1];
        this.tvRankNumber.setTag((Object) null);
        this.tvRankStatus = (TextView) bindings[8];
        this.tvUserName = (TextView) bindings[3];
        this.tvUserName.setTag((Object) null);
        // Records this binding on the root view for later lookup from the row.
        this.setRootTag(view);
        // Requests a first complete bind so the row is filled before any observable fires.
        this.invalidateAll();
    }

    @NonNull
    public static RecycleRankConferenceMineItemBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecycleRankConferenceMineItemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final DataBindingComponent bindingComponent) {
        // Passes a null parent and then calls bind, which rejects a view whose tag is not this
        // layout's.
        return bind(layoutInflater.inflate(R.layout.recycle_rank_conference_mine_item, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static RecycleRankConferenceMineItemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecycleRankConferenceMineItemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent, @Nullable final DataBindingComponent bindingComponent) {
        // Inflation and binding are left to DataBindingUtil, which can attach the view to the
        // given parent.
        return (RecycleRankConferenceMineItemBinding) DataBindingUtil.inflate(layoutInflater, R.layout.recycle_rank_conference_mine_item, viewGroup, attachToParent, bindingComponent);
    }

    @NonNull
    public static RecycleRankConferenceMineItemBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecycleRankConferenceMineItemBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // Only a root tagged with this layout's tag is accepted; any other tag, or none, throws a
        // RuntimeException naming the tag found.
        if ("layout/recycle_rank_conference_mine_item_0".equals(view.getTag())) {
            return new RecycleRankConferenceMineItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Returns false without marking anything unless fieldId is 0, which here sets bit 0x10.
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
     * Applies pending changes in two steps: holder fields are read under their masks, then each
     * view is updated under the same mask, so only changed parts are redrawn.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the flags under one lock means a change during this pass sets new
            // bits that a later pass will see.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // One snapshot of the holder used by all branches of this pass.
        MineConferenceRankHolder holder = this.mHolder;
        Boolean praised;
        Integer rankNumber;
        String userName;
        String userAvatar;
        Integer placeImage;
        boolean curData;
        boolean notCurData;
        // If no bit in 0xFF is set, every local keeps its empty default and none of the view
        // updates below run.
        if ((0xFFL & dirtyFlags) != 0L) {
            // 0x40 and 0x80 are in every mask, so after setHolder or invalidateAll each field is
            // read again; otherwise only the field whose bit is set is read.
            if ((dirtyFlags & 0xC1L) != 0L) {
                ObservableField<Boolean> praisedObs;
                if (holder != null) {
                    praisedObs = holder.praisedObs;
                } else {
                    praisedObs = null;
                }
                // Slot 0 now listens to this holder's praise field; with a null holder or field
                // the slot is emptied, so an old holder's changes no longer arrive.
                this.updateRegistration(0, praisedObs);
                if (praisedObs != null) {
                    praised = praisedObs.get();
                } else {
                    praised = null;
                }
            } else {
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
            // Avatar URL (0x08) and placeholder (0x04) are read together because a single image
            // load uses both.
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
                // A null or missing flag becomes false, so with no holder both labels are disabled
                // and the turn label gets true for visibility.
                curData = ViewDataBinding.safeUnbox(curDataObs != null ? curDataObs.get() : null);
                notCurData = !curData;
            } else {
                notCurData = false;
                curData = false;
            }
            if ((dirtyFlags & 0xE0L) != 0L) {
                ObservableField<String> userNameObs;
                if (holder != null) {
                    userNameObs = holder.userNameObs;
                } else {
                    userNameObs = null;
                }
                // Registers slot 5, which onFieldChange routes to onChangeUserNameObs.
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
            praised = null;
            rankNumber = null;
            userName = null;
            userAvatar = null;
            placeImage = null;
            curData = false;
            notCurData = false;
        }
        // Saved once so the icon update and the mOldPraised write below use the same test.
        long praisedFlags = dirtyFlags & 0xC1L;
        if (praisedFlags != 0L) {
            // Takes the stored previous value and the new one; for example a praise change alone
            // sets 0x01, which only 0xC1 covers, so no other view is updated.
            RankBindingAdapter.setPraiseIcon(this.ivPraise, this.mOldPraised, praised);
        }
        if ((0xCCL & dirtyFlags) != 0L) {
            // The same placeholder is given in both placeholder positions of the load.
            ImageBindingAdapter.loadImage(this.ivUserAvatar, userAvatar, (Float) null, Boolean.valueOf(true), placeImage, placeImage);
        }
        if ((0xD0L & dirtyFlags) != 0L) {
            this.tvPraiseLabel.setEnabled(curData);
            this.tvRankLabel.setEnabled(curData);
            // Example: curData true disables nothing and passes false for the turn label; curData
            // false disables both labels and passes true.
            this.tvAreaTurnLabel.setVisibility(ImageBindingAdapter.toVisibility(notCurData));
        }
        if ((0xC2L & dirtyFlags) != 0L) {
            // Passes true as the fixed third argument, where the general ranking row passes false.
            RankBindingAdapter.setRankBadge(this.tvRankNumber, rankNumber, Boolean.valueOf(true));
        }
        if ((dirtyFlags & 0xE0L) != 0L) {
            TextViewBindingAdapter.setText(this.tvUserName, userName);
        }
        // Written after the icon update so the next call sees this pass's value as the previous
        // one.
        if (praisedFlags != 0L) {
            this.mOldPraised = praised;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit, including 0x80 from invalidateAll, counts as a pending binding.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces all bits with 0x80 alone, which every view mask includes, then requests a
            // rebind.
            this.mDirtyFlags = 128L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // The case numbers are the registration slots used in executeBindings; unknown slots
        // return false.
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
        // Only id 3 maps to the holder; the cast fails for an object that is not a
        // MineConferenceRankHolder.
        if (3 == variableId) {
            this.setHolder((MineConferenceRankHolder)variable);
            return true;
        }
        return false;
    }

    /**
     * The 0x40 bit makes the next pass reread all six fields and move every listener registration
     * to this holder, even if it is null.
     */
    public void setHolder(@Nullable final MineConferenceRankHolder mHolder) {
        this.mHolder = mHolder;
        synchronized (this) {
            this.mDirtyFlags |= 0x40L;
        }
        // Uses id 3, the same id accepted by setVariable.
        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public MineConferenceRankHolder getHolder() {
        return this.mHolder;
    }
}
