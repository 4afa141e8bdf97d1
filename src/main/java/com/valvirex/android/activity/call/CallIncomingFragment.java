/*
 * Shows an incoming call screen and passes the user's answer or decline to the hosting activity.
 * setArguments stores the contact, device, group and caller number, then starts an asynchronous
 * caller-info lookup. The lookup's result, or null on failure, goes to showCallInfo, which sets
 * the name and avatar. onCreateView chooses the group, hard-device or person layout from the same
 * stored fields, so setArguments must run before the view is built. Every call event, including
 * pausing the screen, reaches the activity through sendCallAction and the callback cast in
 * onAttach.
 */
package com.valvirex.android.activity.call;

import android.app.Activity;
import android.log.L;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.manager.MeetingManager;
import com.valvirex.android.preferences.CallStatePreference;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.util.StringUtils;

import retrofit2.HttpException;
import vulture.debug.DebugPreferences;

public class CallIncomingFragment extends Fragment {
    private final static String LOG_TAG = "CIF";
    /**
     * Set in onAttach by casting the activity, so the hosting activity must implement
     * CallEventHandler or the cast throws ClassCastException.
     */
    private CallEventHandler callback;
    private View answerButton;
    private View endCallButton;
    private TextView dialFromText;
    /**
     * Both loaders come from ImageLoader.getInstance() in onAttach. imageLoader draws the lookup
     * avatar and the type defaults; imageCache draws the hard-device avatar.
     */
    public ImageLoader imageLoader;
    private UserProfile contact;
    /**
     * Looked up only for a hard device outside a group call; loadAvatar does nothing while it is
     * null.
     */
    private ImageView nemoIcon;
    private ImageView userCapture;
    private Animation rotateAnimation;
    private ImageView bgTurn;
    private String callerNumber;

    /**
     * A non-null value selects the group-call layout and blocks the hard-device avatar path in
     * both onCreateView and loadAvatar.
     */
    private String groupVc;
    private String groupName;
    private UserDevice device;
    private volatile boolean actionTaken;
    private ImageLoader imageCache;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        imageLoader = ImageLoader.getInstance();
        imageCache = ImageLoader.getInstance();
        callback = (CallEventHandler) activity;

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate);
        // A linear interpolator turns the background at constant speed instead of easing in and
        // out.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    /**
     * Asks MeetingManager for caller information about the number. Success hands the data to
     * showCallInfo; an exception or HTTP error hands it null, so local contact or device data and
     * the default avatar are shown. A null or empty number sends no request.
     */
    private void loadCallUrlInfo(final String callerNumber) {
        if(StringUtils.isEmpty(callerNumber)){
            return;
        }

        MeetingManager.getInstance().observeCallUrlInfo(callerNumber)
                .subscribe(new SubscriberCallback<Object>("getCallUrlInfo") {
                    @Override
                    public void onNext(Object data, boolean inCreation) {
                        // The payload arrives as an untyped Object, so it is serialized to JSON
                        // and parsed back to get a typed CallUrlInfoRestData.
                        CallUrlInfoRestData callUrlInfoRestData = JsonHelper.fromJson(JsonHelper.toJson(data), CallUrlInfoRestData.class);
                        L.i(LOG_TAG,"onDone: data:"+ callUrlInfoRestData);
                        showCallInfo(callUrlInfoRestData);

                        // loadAvatar applies this avatar to the hard-device icon only when that
                        // icon was found and the call is a non-group call to a hard device.
                        if (callUrlInfoRestData != null && !StringUtils.isEmpty(callUrlInfoRestData.getAvatar())) {
                            loadAvatar(callUrlInfoRestData.getAvatar());
                        }
                    }

                    @Override
                    public void onException(Throwable error) {
                        CallIncomingFragment.this.showCallInfo(null);
                    }

                    @Override
                    public void onHttpError(HttpException exception, String errorType, boolean inCreation) {
                        // The base handler runs first, then the screen falls back to local caller
                        // data as in onException.
                        super.onHttpError(exception, errorType, inCreation);
                        CallIncomingFragment.this.showCallInfo(null);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.callincoming_fragment, container,
                false);
        answerButton = v.findViewById(R.id.conn_mt_answer_btn);
        endCallButton = v
                .findViewById(R.id.conn_mt_endcall_btn);

        answerButton.setClickable(true);
        endCallButton.setClickable(true);
        endCallButton.setEnabled(true);
        answerButton.setEnabled(true);
        userCapture = (ImageView) v.findViewById(R.id.user_capture);
        bgTurn = (ImageView) v.findViewById(R.id.bg_turn);
        // Starts the background spin; onDestroyView clears it.
        bgTurn.startAnimation(rotateAnimation);

        dialFromText = (TextView) v.findViewById(R.id.conn_mt_dial_from_text);
        String callerDisplayName = "";
        // Group call: show the group picture and the group-call label, with the device's display
        // name when a device is present.
        if (groupVc!=null){
            if(device!=null) {
                callerDisplayName = device.getDisplayName();
            }
            v.findViewById(R.id.profile_pic).setVisibility(View.GONE);
            v.findViewById(R.id.nemo_pic).setVisibility(View.GONE);
            v.findViewById(R.id.group_pic).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.invite_u_text)).setText(R.string.incoming_group_call);
            dialFromText.setText(callerDisplayName);
        } else {
            // Non-group call: fill in from the contact and device alone. A lookup result that
            // arrives later calls showCallInfo again and overwrites this.
            showCallInfo(null);
        }
        L.i(LOG_TAG, "device="+(device==null?"null":device.toString())+",groupVc="+groupVc);
        // A hard device in a non-group call gets the device icon and its avatar in place of the
        // profile picture.
        if (device!=null && device.getDeviceType() == DeviceType.HARD
                && groupVc==null) {
            dialFromText.setText(callerDisplayName);
            v.findViewById(R.id.profile_pic).setVisibility(View.GONE);
            v.findViewById(R.id.nemo_pic).setVisibility(View.VISIBLE);
            nemoIcon = (ImageView) v.findViewById(R.id.nemo_icon);
            loadAvatar(device.getAvatar());
        }
        DebugPreferences perferences = new DebugPreferences(getActivity());
        // With the debug auto-answer preference on, the call is answered at once and no click
        // listeners are attached, so the buttons do nothing.
        if (perferences.isAutoAnswer() ) {
            sendCallAction(CallEventHandler.ANSWER_CALL);
        } else {
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCallAction(CallEventHandler.ANSWER_CALL);
                    // Caller state in CallStatePreference is cleared after a button answer or
                    // decline, but not on auto-answer.
                    CallStatePreference.getInstance().clear();
                }
            });
            endCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCallAction(CallEventHandler.DECLINE_CALL);
                    CallStatePreference.getInstance().clear();
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause of this fragment is reported to the activity, including a pause that follows
        // an answer or decline.
        sendCallAction(CallEventHandler.INCOMING_SCREEN_PAUSED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the avatar into the hard-device icon, using getDefaultHeaderIconId as both placeholder
     * and error image. It does nothing until onCreateView has found nemoIcon. It repeats the
     * hard-device, non-group check, so a lookup avatar reaches this icon only in that layout.
     */
    private void loadAvatar(String avatar) {
        if(nemoIcon == null)
            return;

        L.i(LOG_TAG, "device="+(device==null?"null":device.toString())+",groupVc="+groupVc+",uri="+avatar);
        if (device!=null && device.getDeviceType() == DeviceType.HARD
                && groupVc==null) {
            imageCache.loadImage(getActivity(), avatar, nemoIcon,
                    getDefaultHeaderIconId(), getDefaultHeaderIconId());
        }
    }

    /**
     * Name priority rises from the lookup's display name, to the contact's name when there is no
     * lookup data, to the device's name, which wins whenever a device is set. Example: a lookup
     * name "A" and a device named "B" show "B". The avatar is the lookup avatar when one exists
     * and the view is found; otherwise the device-type default is used.
     */
    private void showCallInfo(CallUrlInfoRestData callUrlInfoRestData) {
        String name = "";
        if (callUrlInfoRestData != null) {
            name = callUrlInfoRestData.getDisplayName();
            if (!StringUtils.isEmpty(callUrlInfoRestData.getAvatar()) && userCapture != null) {
                imageLoader.loadImage(callUrlInfoRestData.getAvatar(), userCapture, R.drawable.ic_contact_big);
            } else {
                showDefaultAvatar();
            }
        } else {
            showDefaultAvatar();
            if (contact != null) {
                name = contact.getDisplayName();
            }
        }
        if (device != null) {
            name = device.getDisplayName();
        }
        if (dialFromText != null) {
            dialFromText.setText(name);
        }
    }

    /**
     * Picks a bundled drawable by device type. With no device, no type or no view, the current
     * image is left unchanged.
     */
    private void showDefaultAvatar() {
        if (device != null && device.getDeviceType()!=null && userCapture != null) {
            switch (device.getDeviceType()) {
                case DESK:
                    imageLoader.loadResource(userCapture, R.drawable.ic_contact_big);
                    break;
                case H323:
                    imageLoader.loadResource(userCapture, R.drawable.ic_h323_big);
                    break;
                case TVBOX:
                case BRUCE:
                    imageLoader.loadResource(userCapture, R.drawable.ic_me_big);
                    break;
                case WECHAT:
                    imageLoader.loadResource(userCapture, R.drawable.ic_contact_detail_user_capture);
                    break;
                default:
                    imageLoader.loadResource(userCapture, R.drawable.ic_nemo_big);
                    break;
            }
        }
    }

    /**
     * Follows the same type mapping as showDefaultAvatar, except that WECHAT falls to the default
     * icon and a missing device or type returns a separate circle icon.
     */
    public int getDefaultHeaderIconId() {
        L.i(LOG_TAG, "getDefaultHeaderIconId device="+device+"deviceType="+device.getDeviceType());
        if (device != null && device.getDeviceType()!=null) {
            switch (device.getDeviceType()) {
                case DESK:
                    return R.drawable.ic_contact_big;
                case H323:
                    return R.drawable.ic_h323_big;
                case TVBOX:
                case BRUCE:
                    return R.drawable.ic_me_big;
                default:
                    return R.drawable.ic_nemo_big;
            }

        } else {
            return R.drawable.ic_nemo_circle_nemo;
        }
    }

    /**
     * Synchronized, so events from click handlers, auto-answer and onPause reach the activity one
     * at a time, each after setting actionTaken.
     */
    private synchronized void sendCallAction(int action) {
        actionTaken = true;
        callback.onCallEvent(action, null);
    }

    private void disableButtons() {
        endCallButton.setEnabled(false);
        answerButton.setEnabled(false);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        contact = (UserProfile) args.get("key_contact");
        device = (UserDevice) args.get("key_device");
        groupVc = (String) args.get("key_group_vc");
        groupName = (String) args.get("key_group_name");
        callerNumber = (String) args.get("caller_number");


        loadCallUrlInfo(callerNumber);
    }

    @Override
    public void onDestroyView() {
        // Stops the background spin started in onCreateView before the view is torn down.
        bgTurn.clearAnimation();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
