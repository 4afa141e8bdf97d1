/*
 * RecyclerView that sets itself up in every constructor with a vertical LinearLayoutManager, the
 * default item animator and a fixed size, and exposes the manager so callers can scroll or query
 * positions.
 */
package com.valvirex.android.chat.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.valvirex.android.chat.enity.MessageInfo;

import java.util.List;

public class ChatRecyclerView extends RecyclerView {

    private LinearLayoutManager layoutManager;

    public ChatRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes do not alter its own size, so item updates
        // need not trigger a full relayout of the parent.
        setHasFixedSize(true);
    }

    /**
     * Returns the manager created in init, or whatever setLinearLayoutManager stored last.
     */
    public LinearLayoutManager getLinearLayoutManager() {
        return layoutManager;
    }

    public void setLinearLayoutManager (LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    public void setChatListData(List<MessageInfo> datas) {
    }
}
