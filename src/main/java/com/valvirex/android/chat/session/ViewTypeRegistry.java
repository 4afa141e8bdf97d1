/*
 * Records adapter view types in the order they are added and returns the one stored for a
 * position. It also exposes a static table of four item layouts.
 */
package com.valvirex.android.chat.session;

import com.valvirex.android.R;

import java.util.ArrayList;
import java.util.List;

public class ViewTypeRegistry {
    private List<Integer> viewTypes = new ArrayList<>();
    /**
     * Order is accept message, send message, emoji list, participant item.
     */
    public static int[] layoutIds = {
            R.layout.item_chat_accept_layout,
            R.layout.item_chat_send_layout,
            R.layout.item_emoji_list,
            R.layout.list_participants_item
    };
    public void addViewType(int viewType) {
        viewTypes.add(viewType);
    }

    /**
     * Throws IndexOutOfBoundsException for a position that has no added type.
     */
    public int getViewType(int position) {
        return viewTypes.get(position);
    }
}
