/*
 * Callbacks the chat presenter uses to push data into the screen: login and room data after the
 * service connects, the chosen private target, the confirmed permission flags, and input bar
 * visibility.
 */
package com.valvirex.android.chat;

import com.valvirex.android.chat.enity.ImMessage;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.jalrovik.app.base.MvpView;

public interface ChatView extends MvpView {
    void setMeetingRoom(CloudMeetingRoom meetingRoom);

    void setLoginResponse(LoginResponse loginResponse);

    void updatePrivateTarget(boolean hostMode, ImMessage.BodyBean.DataBean selectMessage);

    void onPermissionsConfirmed(boolean auth0, boolean auth1, boolean auth2);

    void setInputBarVisible(boolean roomLocked);
}
