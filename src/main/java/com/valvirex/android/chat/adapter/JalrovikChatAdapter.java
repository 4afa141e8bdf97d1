/*
 * Shows chat messages as received or sent bubbles, choosing the holder from each message's
 * getSendOrAccept value. onBindItem sets the time view's top margin from the position. It also
 * attaches a long-press handler that opens a shared copy menu at the pressed view's screen
 * position, and choosing copy puts the bubble's text on the clipboard.
 */
package com.valvirex.android.chat.adapter;

import android.content.Context;
import android.utils.ClipboardHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvirex.android.chat.emoji.CopyMenu;
import com.valvirex.android.chat.enity.MessageInfo;
import com.valvirex.android.chat.holder.BaseChatViewHolder;
import com.valvirex.android.chat.holder.ChatAcceptViewHolder;
import com.valvirex.android.chat.holder.ChatSendViewHolder;
import com.valvirex.android.chat.session.ViewTypeRegistry;
import com.jalrovik.common.util.DensityUtil;

import java.util.List;

public class JalrovikChatAdapter extends BaseChatAdapter<MessageInfo> {

    public static final String TAG = "JalrovikChatAdapter";
    /**
     * One menu helper is created per adapter and reused by every row.
     */
    private CopyMenu menuHelper;

    private List<MessageInfo> items3;
    /**
     * The base class keeps its context private, so this subclass stores its own for dp conversion
     * and the clipboard.
     */
    private Context context;

    public JalrovikChatAdapter(Context context) {
        super(context);
        this.context = context;
        menuHelper = new CopyMenu(context);
    }


    @Override
    public void replaceAll(List<MessageInfo> newItems) {
        super.replaceAll(newItems);
        this.items3 = newItems;
    }

    @Override
    public BaseChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {

        // Type 1 builds an accept holder on registry layout 0, and type 2 builds a send holder on
        // layout 1; these are the values getViewType reads from each message.
        BaseChatViewHolder<MessageInfo> viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new ChatAcceptViewHolder(parent, ViewTypeRegistry.layoutIds[0]);
                break;
            case 2:
                viewHolder = new ChatSendViewHolder(parent, ViewTypeRegistry.layoutIds[1]);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindItem(BaseChatViewHolder baseHolder, final int position) {

        if (baseHolder instanceof ChatAcceptViewHolder) {
            ChatAcceptViewHolder holder = (ChatAcceptViewHolder) baseHolder;

            // The cast requires the time view's parent to be a RelativeLayout. Both branches write
            // the margin because holders are recycled: a holder first bound at position 0 would
            // otherwise keep its 24dp margin when reused further down.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getTimeView().getLayoutParams();
            if (position == 0) {
                params.topMargin = DensityUtil.dpToPx(context, 24.0F);
                holder.getTimeView().setLayoutParams(params);
            } else {
                params.topMargin = DensityUtil.dpToPx(context, 3.0F);
                holder.getTimeView().setLayoutParams(params);
            }
            // Returning true consumes the long press, so no click is delivered after it.
            holder.getMessageFrame().setOnLongClickListener(view -> {
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                showMessageMenu(view, position, location, holder.getMessageView().getText().toString());

                return true;
            });
        } else if (baseHolder instanceof ChatSendViewHolder) {
            ChatSendViewHolder holder = (ChatSendViewHolder) baseHolder;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getTimeView().getLayoutParams();
            if (position == 0) {
                params.topMargin = DensityUtil.dpToPx(context, 24.0F);
                holder.getTimeView().setLayoutParams(params);
            } else {
                params.topMargin = DensityUtil.dpToPx(context, 3.0F);
                holder.getTimeView().setLayoutParams(params);
            }

            // On sent messages the long press is on the message view, and the copied text comes
            // from it too.
            holder.getMessageView().setOnLongClickListener(view -> {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                showMessageMenu(view, position, location, holder.getMessageView().getText().toString());

                return true;
            });
        }
    }


    @Override
    public int getViewType(int position) {

        // The message's own send/accept value is used as the view type, so it must be one of the
        // values createChatViewHolder handles.
        return getItems().get(position).getSendOrAccept();
    }


    /**
     * The text is captured when the menu opens, so the copied text is what the bubble showed at
     * that moment.
     */
    private void showMessageMenu(View clickedView, int position, int[] location, String text) {

        menuHelper.showCopyMenu(clickedView, position, location, new CopyMenu.OnCopyListener() {
            @Override
            public void onCopy() {

                ClipboardHelper.copyText(text, context);
            }
        });
    }
}
