package com.jalrovik.app.widget;

import vulture.sharing.wb.view.PenType;

/**
 * @desc: 画笔事件监听
 */
public interface PaletteToolbarListener {

    /**
     * 画笔选择了
     */
    void onPenSelected(PenType penType, int penColor);

    /**
     * 停止画笔
     */
    void onDrawingStopped();

    /**
     * 画笔更新
     */
    void onPenUpdated(PenType penType, int penColor);

    /**
     * 擦除
     */
    void onClearRequested();
}
