/*
 * Bottom-sheet dialog that can be opened at a fixed 250dp height. Its three constructors only pass
 * their arguments on to BottomSheetDialog.
 */
package com.valvirex.android.chat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvirex.android.R;
import com.jalrovik.common.util.DensityUtil;

public class ChatPermissionDialog extends BottomSheetDialog {
    public ChatPermissionDialog(@NonNull Context context) {
        super(context);
    }

    public ChatPermissionDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    protected ChatPermissionDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void showExpanded() {
        // show() runs first so the sheet container with the support library's design_bottom_sheet
        // id can be found. Once its height is set, STATE_EXPANDED opens it fully instead of at the
        // default peek height.
        super.show();
        FrameLayout view = (FrameLayout) this.findViewById(R.id.design_bottom_sheet);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(250.0F);
        view.setLayoutParams(layoutParams);
        BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED);

    }
}
