/*
 * Shows a one-entry popup menu offering to copy a message, and calls the caller's listener when
 * that entry is tapped. The entry text is read from resources once in the constructor, and the
 * same popup is reused each time it is shown.
 */
package com.valvirex.android.chat.emoji;

import android.content.Context;
import android.view.View;

import com.valvirex.android.R;

import java.util.ArrayList;
import java.util.List;

public class CopyMenu {

    private Context context;
    private ActionPopupMenu popupMenu;
    private List<String> items;
    private OnCopyListener listener;

    public CopyMenu(Context context) {
        this.context = context;
        items = new ArrayList<>();
        items.add(context.getResources().getString(R.string.str_copy_message));
        popupMenu = new ActionPopupMenu(this.context);
    }

    public void showCopyMenu(View mView, int x, int[] position, OnCopyListener listener) {
        // x is passed through unchanged, and the popup is centred horizontally on the view:
        // position {100, 400} with a view 200 px wide gives 200 and 400.
        popupMenu.show(mView, x, position[0] + mView.getWidth() / 2, position[1],
                items, new ActionPopupMenu.MenuListener() {
                    @Override
                    public boolean onPrepare(View v, View view, int what) {
                        return true;
                    }

                    // Any item click counts as a copy, since the list holds only the copy entry.
                    @Override
                    public void onItemClick(View v, int what, int position) {
                        if (listener != null) {
                            listener.onCopy();
                        }
                    }
                });
    }

    public interface OnCopyListener {
        void onCopy();
    }

}
