/*
 * Keeps one process-wide list of form entries and tells a single listener about additions and
 * removals. The instance is created lazily with double-checked locking on a volatile field. Access
 * to the list itself is not synchronized.
 */
package com.valvirex.android.activity.call;

import com.valvirex.android.rest.model.IpcFormListData;

import java.util.ArrayList;
import java.util.List;

/**
 *  manage the ipc Form List
 */

public class IpcFormListManager {
    private static volatile IpcFormListManager instance;
    private List<IpcFormListData> ipcFormList = new ArrayList<>();
    private   IpcFormListListener listener;

    public interface IpcFormListListener {
        void onIpcFormChanged(int event,IpcFormListData dataBean);
    }

    public static IpcFormListManager getInstance() {
        if (instance == null) {
            synchronized (IpcFormListManager.class) {
                if (instance == null) {
                    instance = new IpcFormListManager();
                }
            }
        }
        return instance;
    }

    public void addIpcForm(IpcFormListData dataBean) {
        if (ipcFormList == null) {
            ipcFormList = new ArrayList<>();
        }
        ipcFormList.add(dataBean);
        if (null != listener){
            // Code 1 marks an addition. Duplicates are not checked, so the same device can be
            // added twice.
            listener.onIpcFormChanged(1,dataBean);
        }
    }

    public void removeIpcForm(IpcFormListData dataBean) {
        if (ipcFormList != null && ipcFormList.size() > 0) {
            if(dataBean != null) {
                for (IpcFormListData ipcFormListData : ipcFormList) {
                    // Only the first entry with an equal device ID is removed. Breaking right
                    // after the remove stops iteration over the list that was just changed.
                    if (ipcFormListData.getDeviceID().equals(dataBean.getDeviceID())) {
                        ipcFormList.remove(ipcFormListData);
                        break;
                    }
                }
                // Code 2 is sent for any non-null argument, whether or not an entry matched.
                if (null != listener){
                    listener.onIpcFormChanged(2,dataBean);
                }
            }
        }
    }

    public List<IpcFormListData> getIpcFormList() {
        // Returns the live list, so a caller's edits change the manager's state without notifying
        // the listener.
        return ipcFormList;
    }

    public void clearIpcForms() {
        if (ipcFormList != null) {
            ipcFormList.clear();
        }
    }

    public void setListener(IpcFormListListener listener){
        this.listener = listener;
    }
}
