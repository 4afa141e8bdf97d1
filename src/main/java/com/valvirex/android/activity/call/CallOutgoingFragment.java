/*
 * Shows the outgoing call screen while the callee is dialed, with a cancel button that sends
 * CANCEL_OUTGOING_CALL to the hosting activity. setArguments stores the contact, device, call
 * type, topic and group or conference flags. onCreateView turns those into the title text and one
 * picture layout, so the arguments must be set before the view is built. onCreateView also starts
 * VibratorVolumeManager's outgoing-call handling, which onStop stops; the ring player is started
 * and released separately through playRing and stopRing.
 */
package com.valvirex.android.activity.call;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.utils.RingUtil;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.VibratorVolumeManager;

public class CallOutgoingFragment extends Fragment {
    private CallEventHandler callback;
    private ImageButton cancelButton;
    private ImageView userCapture;
    public ImageLoader imageLoader;
    private ImageLoader imageCache;
    private TextView dialToText;
    private ImageView bgTurn;
    private Animation rotateAnimation;
    private MediaPlayer ringPlayer;

    private UserProfile contact;
    private UserDevice device;
    private boolean isGroupVc;
    private String topic;
    private boolean isVirtualConference;
    private VibratorVolumeManager vibratorVolumeManager;
    private int callType;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        imageLoader = ImageLoader.getInstance();
        imageCache = ImageLoader.getInstance();
        // The hosting activity must implement CallEventHandler, or this cast throws
        // ClassCastException.
        callback = (CallEventHandler) activity;
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calloutgoing_fragment, container,
                false);

        rootView = v.findViewById(R.id.outgoingRoot);
        cancelButton = (ImageButton) v.findViewById(R.id.conn_mt_cancelcall_btn);
        userCapture = (ImageView) v.findViewById(R.id.user_capture);
        bgTurn = (ImageView) v.findViewById(R.id.bg_turn);
        bgTurn.startAnimation(rotateAnimation);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCallEvent(CallEventHandler.CANCEL_OUTGOING_CALL, null);
            }
        });

        Intent intent = getActivity().getIntent();
        // The activity's intent extra callSettingVideoMute selects the plain background. Without
        // it, or with no intent, the shadow background is used.
        if(intent != null && intent.getBooleanExtra("callSettingVideoMute", false)) {
            rootView.setBackgroundResource(R.drawable.cell_bg_default);
        }else{
            rootView.setBackgroundResource(R.drawable.bg_outgoing_shadow);
        }
        dialToText = (TextView) v.findViewById(R.id.conn_mt_dial_to_text);
        // A device's name takes precedence over a contact's, and the contact's profile picture is
        // loaded only when there is no device. If the name is empty the topic is shown; if both
        // are empty the layout's own text stays.
        String dialed = "";
        if (device != null) {
            dialed = device.getDisplayName();
        } else if (contact != null) {
            if (contact.getProfilePicture() != null) {
                imageLoader.loadImage(contact.getProfilePicture(), userCapture,
                        R.drawable.ic_contact_user_capture_no_border);
            }
            dialed = contact.getDisplayName();
        }
        if (!TextUtils.isEmpty(dialed)) {
            dialToText.setText(dialed);
        } else if (!TextUtils.isEmpty(topic)) {
            dialToText.setText(topic);
        }

        // Created for each view and released in onStop, which nulls the field so a second stop
        // does nothing.
        vibratorVolumeManager = new VibratorVolumeManager(getActivity());
        vibratorVolumeManager.startOutgoingCall();

        // One picture layout is shown, checked in order: virtual conference, then group call, then
        // device. A contact-only call keeps the layout's default pictures.
        if (isVirtualConference) {
            v.findViewById(R.id.profile_pic).setVisibility(View.GONE);
            v.findViewById(R.id.nemo_pic).setVisibility(View.GONE);
            v.findViewById(R.id.group_pic).setVisibility(View.GONE);
            v.findViewById(R.id.cloud_meeting_pic).setVisibility(View.VISIBLE);
        } else if (isGroupVc) {
            v.findViewById(R.id.profile_pic).setVisibility(View.GONE);
            v.findViewById(R.id.nemo_pic).setVisibility(View.GONE);
            v.findViewById(R.id.cloud_meeting_pic).setVisibility(View.GONE);
            v.findViewById(R.id.group_pic).setVisibility(View.VISIBLE);

        } else if (device != null) {
            v.findViewById(R.id.profile_pic).setVisibility(View.GONE);
            v.findViewById(R.id.nemo_pic).setVisibility(View.VISIBLE);
            ImageView vNemo = (ImageView) v.findViewById(R.id.nemo_icon);
            // A nemo number containing "##" gets the H.323 icon before callType is checked;
            // getNemoNumber must return non-null here.
            boolean isBackupNemo = device.getNemoNumber().contains("##");
            if (isBackupNemo) {
                vNemo.setImageResource(R.drawable.ic_h323_big);
            } else {
                // Call types 7, 6 and 11 map to fixed icons. Any other type loads the device
                // avatar, with the nemo icon as placeholder and fallback.
                if (callType == 7) {
                    vNemo.setImageResource(R.drawable.ic_ce_big);
                } else if (callType == 6) {
                    vNemo.setImageResource(R.drawable.ic_me_big);
                } else if(callType == 11){
                    vNemo.setImageResource(R.drawable.icon_pstngw_outgoing);
                } else {
                    imageCache.loadImage(getActivity(), device.getAvatar(), vNemo,
                            R.drawable.ic_nemo_big, R.drawable.ic_nemo_big);
                }
            }
        }

        return v;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A null bundle leaves every field at its default. An absent callType reads as 1, and
        // absent flags read as false.
        if (args == null) {
            return;
        }
        contact = (UserProfile) args.get("key_contact");
        device = (UserDevice) args.get("key_device");
        callType = args.getInt("callType", 1);
        isGroupVc = args.getBoolean("isGroupVc");
        isVirtualConference = args.getBoolean("isVirtualConference");
        topic = args.getString("topic");
    }

    /**
     * Builds a player from the descriptor, with R.raw.ring passed alongside, and stores it in
     * ringPlayer so stopRing can release it.
     */
    protected void playRing(AssetFileDescriptor fileDescriptor) {
        ringPlayer = RingUtil.init(getActivity(), fileDescriptor, R.raw.ring);

        //start ringer
        RingUtil.playRing(ringPlayer);

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Guarded because the view, and so bgTurn, may never have been created.
        if(bgTurn!=null) {
            bgTurn.clearAnimation();
        }
    }

    @Override
    public void onStop() {
        if(vibratorVolumeManager!=null){
            vibratorVolumeManager.stopCall();
            vibratorVolumeManager = null;
        }
        super.onStop();
    }

    /**
     * Releases the player and nulls the field, so a repeat call, or a call without playRing, does
     * nothing.
     */
    protected void stopRing() {
        if (ringPlayer != null) {
            RingUtil.releaseRingtone(ringPlayer);
            ringPlayer = null;
        }
    }
}
