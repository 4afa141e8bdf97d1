/*
 * Shows a bottom sheet that offers six ways to share an invitation in a grid and reports the
 * chosen type, or a cancel, to a callback. The constructor binds the layout, wires the grid and
 * the cancel text, fills the list the grid adapter is built on and sizes the content for the
 * current orientation. onCreate then sizes the window to match. A grid click maps its position
 * back into that list to find the InviteType, and both kinds of click dismiss the sheet before the
 * callback runs.
 */
package com.valvirex.android.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialog;
import com.jalrovik.common.util.DensityUtil;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.valvirex.android.R;
import com.valvirex.android.adapter.InviteShareAdapter;
import com.valvirex.android.binding.InvitationShareBinding;

import java.util.ArrayList;
import java.util.List;

public class InviteShareBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener, AdapterView
        .OnItemClickListener {

    /**
     * onItemClick indexes this list by grid position, which assumes the adapter shows it in the
     * same order.
     */
    private List<InvitationItem> invitationItemList = new ArrayList<>();
    private InviteShareAdapter inviteShareAdapter;
    private onInviteEvent inviteEvent;
    private InvitationShareBinding invitationShareBinding;

    public InviteShareBottomSheetDialog(@NonNull Context context) {
        // Theme 0 is passed through to BottomSheetDialog, which then resolves its default theme.
        this(context, 0);
    }

    public InviteShareBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        View view = View.inflate(context, R.layout.dialog_invitation_share, null);
        invitationShareBinding = DataBindingUtil.bind(view);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        invitationShareBinding.gvShareTypes.setOnItemClickListener(this);
        invitationShareBinding.tvShareCancel.setOnClickListener(this);

        // Adds six entries in the order WX, SMS, DD, QYWX, LINK, EMAIL, which differs from the
        // order the enum declares them in.
        invitationItemList.clear();
        inviteShareAdapter = new InviteShareAdapter(context, invitationItemList);
        invitationShareBinding.gvShareTypes.setAdapter(inviteShareAdapter);
        addInviteType(new InvitationItem(R.string.invitation_by_weixin, R.drawable.ic_invite_weixin, InviteType.WX));
        addInviteType(new InvitationItem(R.string.invitation_by_sms, R.drawable.ic_sms, InviteType.SMS));
        addInviteType(new InvitationItem(R.string.invitation_by_dingdingg, R.drawable.invitation_by_dingding,
                InviteType.DD));
        addInviteType(new InvitationItem(R.string.invitation_by_qywx, R.drawable.invitation_by_qywx, InviteType.QYWX));
        addInviteType(new InvitationItem(R.string.copy_link, R.drawable.ic_invite_copy, InviteType.LINK));
        addInviteType(new InvitationItem(R.string.invitation_by_email, R.drawable.ic_inivte_email, InviteType.EMAIL));

        boolean isOrientationPortrait = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // Must run after setContentView: an inflated view with no parent has no layout params
        // until it is attached, and the cast relies on the sheet container using FrameLayout
        // params.
        handleOrientation(isOrientationPortrait, view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getContext().getResources().getConfiguration().orientation;
        Window window = getWindow();
        // In portrait the window fills the screen with the content at the bottom; in landscape it
        // becomes a full-height panel 420 dp wide on the right, holding the 375 dp wide content
        // set by handleOrientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setGravity(Gravity.RIGHT);
            int width = DensityUtil.dpToPx(getContext(), 420f);
            getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Edits the existing layout params in place without calling setLayoutParams, so the change
     * shows up on the next layout pass; in landscape the content becomes 375 dp wide, full height
     * and right-aligned.
     */
    public void handleOrientation(boolean isOrientationPortrait, View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (isOrientationPortrait) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams.width = DensityUtil.dpToPx(getContext(), 375f);
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.RIGHT;
        }
    }


    public void addInviteType(InvitationItem type) {
        invitationItemList.add(type);
    }

    /**
     * Removes only the first item with the given type and returns at once, so the loop never
     * continues over the modified list.
     */
    public void removeInviteType(InviteType type) {
        for (InvitationItem item : invitationItemList) {
            if (item.getInviteType() == type) {
                invitationItemList.remove(item);
                return;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses first, then looks up the item, using the position as a direct index into
        // invitationItemList.
        dismiss();
        InvitationItem item = invitationItemList.get(position);
        if (inviteEvent != null) {
            inviteEvent.onInviteChose(item.getInviteType());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is registered with this listener, so clicks on any other id are
        // ignored.
        if (v.getId() == R.id.tv_share_cancel) {
            dismiss();
            if (inviteEvent != null) {
                inviteEvent.onCancel();
            }
        }
    }

    public interface onInviteEvent {
        void onInviteChose(InviteType type);

        void onCancel();
    }

    public void setOnInviteEvent(onInviteEvent event) {
        inviteEvent = event;
    }


    /**
     * Holds a string resource id for the label, a drawable id for the icon and the type that is
     * sent to the callback.
     */
    public static class InvitationItem {
        @StringRes
        private int title;
        @DrawableRes
        private int icon;
        private InviteType inviteType;

        public InvitationItem(int title, int icon, InviteType inviteType) {
            this.title = title;
            this.icon = icon;
            this.inviteType = inviteType;
        }

        public int getTitle() {
            return title;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public InviteType getInviteType() {
            return inviteType;
        }

        public void setInviteType(InviteType inviteType) {
            this.inviteType = inviteType;
        }
    }

    public enum InviteType {
        QYWX, WX, DD, EMAIL, SMS, LINK
    }
}
