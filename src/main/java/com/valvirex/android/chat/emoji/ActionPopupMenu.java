package com.valvirex.android.chat.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A small popup of text items shown above a point on the screen (for example Copy over a chat
 * message). The listener may drop an item before it is shown and hears which one was clicked.
 */
public class ActionPopupMenu {

    private final Context context;
    private PopupWindow popupWindow;

    public ActionPopupMenu(Context context) {
        this.context = context;
    }

    /**
     * what is handed back to the listener; x and y are screen coordinates the menu is centred
     * above.
     */
    public void show(View anchor, int what, int x, int y, List<String> items, MenuListener listener) {
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xE0303030);
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextColor(0xFFFFFFFF);
            item.setPadding(30, 20, 30, 20);
            if (listener != null && !listener.onPrepare(anchor, item, what)) {
                continue;
            }
            final int position = i;
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(anchor, what, position);
                }
            });
            layout.addView(item);
        }
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                x - layout.getMeasuredWidth() / 2, y - layout.getMeasuredHeight());
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    public interface MenuListener {
        boolean onPrepare(View v, View view, int what);

        void onItemClick(View v, int what, int position);
    }
}
