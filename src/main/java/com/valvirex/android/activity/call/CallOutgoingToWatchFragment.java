/*
 * Shows a minimal outgoing screen with a spinning background and an exit button. The button sends
 * CANCEL_OUTGOING_CALL to the hosting activity, which onAttach casts to CallEventHandler.
 * onCreateView starts the spin and onDetach clears it.
 */
package com.valvirex.android.activity.call;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.valvirex.android.R;

public class CallOutgoingToWatchFragment extends Fragment {
    private CallEventHandler callback;
    private ImageView exitButton;
    private ImageView bgTurn;
    private Animation rotateAnimation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        View v = inflater.inflate(R.layout.callto_watch_outgoing_fragment,
                container, false);
        exitButton = (ImageView) v.findViewById(R.id.exit_watch);
        bgTurn = (ImageView) v.findViewById(R.id.bg_turn);
        bgTurn.startAnimation(rotateAnimation);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCallEvent(CallEventHandler.CANCEL_OUTGOING_CALL, null);
            }
        });
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // bgTurn is assigned only in onCreateView, so this step depends on the view having been
        // created.
        bgTurn.clearAnimation();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
