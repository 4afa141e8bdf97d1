package com.valvirex.android.mvp.presenter2;

import android.content.Context;
import android.os.RemoteException;

import api.service.IServiceAidl;

import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.mvp.view.MeetingView;

/**
 * Whiteboard mvp control
 * 白板 mvp 控制
 */

public class WhiteboardControl {

    private IServiceAidl remoteService;

    private MeetingView controller;

    private JalrovikCallActivity activity;

    private JalrovikCallAdapter adapter;

    private static final String TAG = "JalrovikWhiteboardControl";

    private String whiteboardUrl;

    private int pageIndex;

    public WhiteboardControl(Context context) {
        activity = (JalrovikCallActivity) context;
    }


    public void enableWhiteboard(int callIndex) {
        if (remoteService != null) {
            try {
                remoteService.enableWhiteBoard(callIndex, true);
            } catch (RemoteException e) {
                e.getStackTrace();
            }
        }
    }

    public void openWhiteboard(int callIndex) {
        if (remoteService != null) {
            try {
                remoteService.startWhiteboard(callIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopWhiteboard(int callIndex) {
        if (remoteService != null) {
            try {
                remoteService.stopWhiteboard(callIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendWhiteboardMessage(String url) {
        if (remoteService != null) {
            try {
                remoteService.sendWhiteBoardMessage(url);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void setRemoteService(IServiceAidl remoteService) {
        this.remoteService = remoteService;
    }

    public void setWhiteboardUrl(String whiteboardUrl) {
        this.whiteboardUrl = whiteboardUrl;
    }

    public void setController(MeetingView controller) {
        this.controller = controller;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setAdapter(JalrovikCallAdapter adapter) {
        this.adapter = adapter;
    }
}
