package com.valvirex.android.call;

import com.valvirex.shared.SDKLayoutInfo;

import java.util.ArrayList;

/**
 * layout listener
 */
public interface LayoutListener {

    /**layout added information
     *
     * @param layoutInfo
     */
    void onLayoutAdded(SDKLayoutInfo layoutInfo);

    /**layout change notify
     *
     * @param id
     */
    void onLayoutNameChanged(String id);

    /**
     * layout information list
     * @param layoutInfos
     */
    void onLayoutListChanged(ArrayList<SDKLayoutInfo> layoutInfos);

    /**layout removed
     *
     * @param layoutInfo
     */
    void onLayoutRemoved(SDKLayoutInfo layoutInfo);
}
