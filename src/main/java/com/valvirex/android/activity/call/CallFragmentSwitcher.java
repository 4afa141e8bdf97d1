/*
 * Swaps the fragment shown in one container view to match the call's phase: incoming, outgoing,
 * outgoing-to-watch, disconnecting, or cleared. Each show method stores its input and then asks
 * requestState for a phase. requestState either just records the phase while paused or, if the
 * phase differs from the last recorded one, runs showFragment, which commits a replace
 * transaction. pause and resume bracket the host's lifecycle, so a phase requested while paused is
 * shown on resume.
 */
package com.valvirex.android.activity.call;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

public class CallFragmentSwitcher {

    /**
     * state of the call screen
     */
    public static final int NONE = -1;
    public static final int INCOMING = 0;
    public static final int OUTGOING = 1;
    public static final int OUTGOING_TO_WATCH = 2;
    public static final int IDLE = 3;
    public static final int DISCONNECTING = 4;

    public static final String EMPTY_MESSAGE = "";
    private ViewGroup container;
    /**
     * Holds the pending phase. showFragment resets it to NONE once a fragment is committed, so
     * asking for the same phase again still builds a fresh fragment. IDLE is kept after clearing,
     * so a repeated clear is skipped.
     */
    private int state = NONE;
    private FragmentManager fragmentManager;
    private boolean paused;
    private String toastMessage;
    private Bundle arguments;
    private Fragment currentFragment;

    public CallFragmentSwitcher(ViewGroup container, FragmentManager fragmentManager) {
        this.container = container;
        this.fragmentManager = fragmentManager;
    }

    private void requestState(int state) {
        // While paused, only the latest request is kept; earlier ones are overwritten and never
        // shown.
        if (paused) {
            this.state = state;
            return;
        }

        if (this.state == state) {
            return;
        }
        this.state = state;
        showFragment();
    }

    private void showFragment() {
        // The container is made visible before the switch, so resume with nothing pending (state
        // NONE) still shows the container without changing the fragment.
        setContainerVisible(true);
        Fragment fragment = null;
        switch (state) {
            case INCOMING:
                fragment = new CallIncomingFragment();
                fragment.setArguments(arguments);
                break;
            case OUTGOING:
                fragment = new CallOutgoingFragment();
                fragment.setArguments(arguments);
                break;
            case OUTGOING_TO_WATCH:
                fragment = new CallOutgoingToWatchFragment();
                // This fragment gets no arguments, unlike the incoming and outgoing ones, which
                // receive the bundle stored by setArguments.
                break;
            case IDLE:
                removeCurrentFragment();
                return;
            case DISCONNECTING:
                fragment = new DisconnectingFragment();
                Bundle disconnectingArguments = new Bundle();
                disconnectingArguments.putString("toast_msg", toastMessage);
                fragment.setArguments(disconnectingArguments);
                break;
        }
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(container.getId(), fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // commitAllowingStateLoss lets the switch run after the host has saved its state, at
            // the cost of the change being lost if that state is restored.
            ft.commitAllowingStateLoss();
            currentFragment = fragment;
            state = NONE;
        }

    }

    /**
     * show the incoming call fragment
     *
     * @param arguments call screen will need this to render
     */
    protected void showIncoming(Bundle arguments) {
        setArguments(arguments);
        requestState(INCOMING);
    }

    /**
     * show the outgoing call fragment
     *
     * @param arguments call screen will need this to render details
     */
    protected void showOutgoing(Bundle arguments) {
        setArguments(arguments);
        requestState(OUTGOING);
    }

    /**
     * clear the call screen
     */
    protected void clearFragment() {
        requestState(IDLE);
    }

    /**
     * show the call to watch fragment
     */
    protected void showOutgoingToWatch() {
        requestState(OUTGOING_TO_WATCH);
    }


    /**
     * show the call end screen
     *
     * @param toastMessage message handed to the disconnecting fragment
     */
    protected void showDisconnecting(String toastMessage) {
        this.toastMessage = toastMessage;
        requestState(DISCONNECTING);
    }

    /**
     * close the current fragment
     */
    private void removeCurrentFragment() {
        // The transaction is skipped once the manager is destroyed, but the container is hidden
        // either way.
        if (currentFragment != null && !fragmentManager.isDestroyed()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(currentFragment);
            ft.commitAllowingStateLoss();
            currentFragment = null;
        }
        setContainerVisible(false);
    }

    protected void closeCurrentFragment() {
        removeCurrentFragment();
    }

    /**
     * show or hide the container
     */
    private void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * leave the paused state and show the fragment for the current state
     */
    protected void resume() {
        paused = false;
        showFragment();
    }

    /**
     * while paused, requested states are only recorded
     */
    protected void pause() {
        paused = true;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public int getState() {
        return state;
    }
}
