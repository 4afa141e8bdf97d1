/*
 * Receives the login response and the cloud meeting room; it declares only these two updates.
 */
package com.valvirex.android.mvp.view;

import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.jalrovik.app.base.MvpView;

public interface CloudRoomView extends MvpView {

    void updateLoginResponse(LoginResponse lr);

    void updateCloudMeetingRoom(CloudMeetingRoom cloudMeetingRoom);

}
