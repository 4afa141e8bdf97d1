/*
 * Lists cloud meeting room recordings for the current user. When the service is bound, it marks
 * those recordings as read and requests the first page of 20 through the service. filterVodsByRoom
 * reads recordings cached in the local database and keeps those that belong to one room.
 * markShared flags one file as shared in that list and writes the list back to the database.
 */
package com.valvirex.android.mvp.presenter;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.mvp.view.ExtensionFolderView;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.VodFile;
import com.jalrovik.app.base.MvpView;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

import api.service.IServiceAidl;

public class MeetingRoomVodPresenter extends ActivityPresenter {

    private static final String TAG = "MyFolderPresenter";

    private String roomId;
    /**
     * offset and pageSize are used only for the first page requested in setCallback; fetchVodPage
     * takes its own values.
     */
    private int offset = 0;
    private int pageSize = 20;
    private ArrayList<VodFile> roomVods;
    /**
     * One reused list: each filterVodsByRoom call clears it, refills it and returns it, so a list
     * returned earlier changes on the next call.
     */
    private ArrayList<VodFile> cachedVods = new ArrayList<>();
    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    private ExtensionFolderView view;

    public MeetingRoomVodPresenter(Context context) {
        super(context);
    }

    @Override
    public void setCallback(IServiceAidl callback) {
        super.setCallback(callback);
        try {
            callback.updateCMRVod2HasRead();
            CloudMeetingRoom room = callback.getCloudMeetingRoom();
            if (room != null) {
                roomId = String.valueOf(room.getId());
                // Sent only when a room exists, and keyed by user id rather than room id.
                callback.getVodsCMRVideoList(UrlManager.getUserId(), offset, pageSize);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachView(MvpView mvpView) {
        super.attachView(mvpView);
        view = (ExtensionFolderView) viewRef.get();
    }

    @Override
    protected void release() {
        view = null;
    }

    private String getRoomId() {
        return roomId;
    }

    public void fetchVodPage(long userId, int offset, int count) {
        if (getCallback() != null) {
            try {
                getCallback().getVodsCMRVideoList(userId, offset, count);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public List<VodFile> filterVodsByRoom(String roomId) {
        List<VodFile> vodFiles;
        try {
            cachedVods.clear();
            roomVods = (ArrayList<VodFile>) databaseAccessor.queryCMRVods();
            // A null or empty roomId returns the cleared, empty list. Any exception, such as a
            // failed cast or a file with a null room id, makes the method return null.
            if (!TextUtils.isEmpty(roomId)) {
                for (VodFile file : roomVods) {
                    if (file.getMeetingRoomId().equals(roomId)) {
                        cachedVods.add(file);
                    }
                }
            }
            vodFiles = cachedVods;
        } catch (Exception e) {
            e.printStackTrace();
            vodFiles = null;
        }
        return vodFiles;
    }

    /**
     * mark isShared flag for db cached vod file list
     *
     * @param cachedVodList vod files cached in the database
     * @param fileItem      the vod file that was shared
     * @return the saved list
     */
    public List<VodFile> markShared(List<VodFile> cachedVodList, VodFile fileItem) {
        List<VodFile> updatedVods = new ArrayList<>();
        if (cachedVodList != null && cachedVodList.size() > 0) {
            for (VodFile cachedFile : cachedVodList) {
                // Files match when their file ids are equal under ==; the passed fileItem is
                // flagged as well. A null or empty list saves nothing and returns an empty list.
                if (fileItem.getFileId() == cachedFile.getFileId()) {
                    fileItem.setShared(true);
                    cachedFile.setShared(true);
                }
                updatedVods.add(cachedFile);
            }
            databaseAccessor.saveCMRVods(updatedVods);
        }
        return updatedVods;
    }
}
