package com.valvirex.android.intent;

import android.content.Intent;

import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the call screen is started with: the call direction as the intent's action, the far end
 * (a user profile for a soft endpoint, a device otherwise) and how to call it.
 */
public class CallIntent {
    /**
     * The call screen's fragments read the far end under these keys from the intent's extras.
     */
    private static final String EXTRA_PROFILE = "key_contact";
    private static final String EXTRA_DEVICE = "key_device";
    private static final String EXTRA_PEER_TYPE = "call.peerType";
    private static final String EXTRA_CALL_MODE = "call.callMode";
    private static final String EXTRA_REMOTE_URI = "call.remoteUri";
    private static final String EXTRA_REMOTE_PHONE = "call.remotePhone";
    private static final String EXTRA_LOCAL_TYPE = "call.localType";
    /**
     * Put by the callers themselves.
     */
    private static final String EXTRA_CALL_INDEX = "callIndex";
    private static final String EXTRA_CALLEE_ALIAS = "callee_uri_alias";

    private CallIntent() {
    }

    public static void putExtra(Intent intent, String action, UserProfile profile, UserDevice device, PeerType peerType,
                                CallMode callMode, String remoteUri, String remotePhone, String localType) {
        intent.setAction(action);
        intent.putExtra(EXTRA_PROFILE, (Serializable) profile);
        intent.putExtra(EXTRA_DEVICE, (Serializable) device);
        intent.putExtra(EXTRA_PEER_TYPE, (Serializable) peerType);
        intent.putExtra(EXTRA_CALL_MODE, (Serializable) callMode);
        intent.putExtra(EXTRA_REMOTE_URI, remoteUri);
        intent.putExtra(EXTRA_REMOTE_PHONE, remotePhone);
        intent.putExtra(EXTRA_LOCAL_TYPE, localType);
    }

    public static CallMode getCallMode(Intent intent) {
        return (CallMode) intent.getSerializableExtra(EXTRA_CALL_MODE);
    }

    public static PeerType getPeerType(Intent intent) {
        return (PeerType) intent.getSerializableExtra(EXTRA_PEER_TYPE);
    }

    public static UserDevice getDevice(Intent intent) {
        return (UserDevice) intent.getSerializableExtra(EXTRA_DEVICE);
    }

    public static String getRemoteUriString(Intent intent) {
        return intent.getStringExtra(EXTRA_REMOTE_URI);
    }

    public static String getRemotePhone(Intent intent) {
        return intent.getStringExtra(EXTRA_REMOTE_PHONE);
    }

    public static int getCallIndex(Intent intent) {
        return intent.getIntExtra(EXTRA_CALL_INDEX, -1);
    }

    public static String getLocalType(Intent intent) {
        return intent.getStringExtra(EXTRA_LOCAL_TYPE);
    }

    /**
     * The callee's alias as a list of one, empty when the call has none.
     */
    public static ArrayList<String> getCallAliasString(Intent intent) {
        ArrayList<String> aliases = new ArrayList<>();
        String alias = intent.getStringExtra(EXTRA_CALLEE_ALIAS);
        if (alias != null && !alias.isEmpty()) {
            aliases.add(alias);
        }
        return aliases;
    }
}
