/*
 * Shows a transparent, focusable popup with two share targets, a friend and a circle. Each target
 * passes the click to the caller's listener and then dismisses the popup. A release above the
 * content container also dismisses it. The popup has content only when it is built with the
 * two-argument constructor.
 */
package com.valvirex.android.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valvirex.android.R;

public class SelectSharePopupWindow extends PopupWindow {

    private  View mMenuView;

    public SelectSharePopupWindow(Context context) {
        super(context);
    }

    /**
     * itemsOnClick receives the tapped button view, so one listener can tell the two targets apart
     * by the view's id.
     */
    public SelectSharePopupWindow(Context context, final View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_select_share, null);
        View btn_select_friend = mMenuView.findViewById(R.id.button_select_friend);
        View btn_select_cicle = mMenuView.findViewById(R.id.button_select_circle);

        btn_select_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemsOnClick.onClick(view);
                dismiss();

            }
        });

        btn_select_cicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemsOnClick.onClick(view);
                dismiss();
            }
        });

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The container's top edge, in the menu view's coordinates, separates the empty
                // area above it from the buttons. For example, with the container starting at 400
                // px, a release at y 250 dismisses the popup and a release at y 450 does not.
                int height = mMenuView.findViewById(R.id.container_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the menu view, including the down and
                // move events before the release.
                return true;
            }
        });

    }
}
