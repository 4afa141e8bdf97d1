package com.valvirex.android.intent;

import android.content.Intent;

import com.valvirex.android.preferences.CallStatePreference;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the call screen is started with: the call direction as the intent's action, the far end
 * (a user profile for a soft endpoint, a device otherwise) and how to call it, under the keys
 * CallStatePreference names (the call fragments read the far end from the extras).
 */
public class CallIntent {
    /**
     * Put by the callers themselves.
     */
    private static final String EXTRA_CALLEE_ALIAS = "callee_uri_alias";

    private CallIntent() {
    }

    public static void putExtra(Intent intent, String action, UserProfile profile, UserDevice device, PeerType peerType,
                                CallMode callMode, String remoteUri, String remotePhone, String localType) {
        intent.setAction(action);
        intent.putExtra(CallStatePreference.KEY_CONTACT, (Serializable) profile);
        intent.putExtra(CallStatePreference.KEY_DEVICE, (Serializable) device);
        intent.putExtra(CallStatePreference.KEY_PEER_TYPE, (Serializable) peerType);
        intent.putExtra(CallStatePreference.KEY_CALLMODE, (Serializable) callMode);
        intent.putExtra(CallStatePreference.KEY_REMOTE_URI, remoteUri);
        intent.putExtra(CallStatePreference.KEY_REMOTE_PHONE, remotePhone);
        intent.putExtra(CallStatePreference.KEY_CALL_LOCALTYPE, localType);
    }

    public static CallMode getCallMode(Intent intent) {
        return (CallMode) intent.getSerializableExtra(CallStatePreference.KEY_CALLMODE);
    }

    public static PeerType getPeerType(Intent intent) {
        return (PeerType) intent.getSerializableExtra(CallStatePreference.KEY_PEER_TYPE);
    }

    public static UserDevice getDevice(Intent intent) {
        return (UserDevice) intent.getSerializableExtra(CallStatePreference.KEY_DEVICE);
    }

    public static String getRemoteUriString(Intent intent) {
        return intent.getStringExtra(CallStatePreference.KEY_REMOTE_URI);
    }

    public static String getRemotePhone(Intent intent) {
        return intent.getStringExtra(CallStatePreference.KEY_REMOTE_PHONE);
    }

    public static int getCallIndex(Intent intent) {
        return intent.getIntExtra(CallStatePreference.CALL_INDEX, -1);
    }

    public static String getLocalType(Intent intent) {
        return intent.getStringExtra(CallStatePreference.KEY_CALL_LOCALTYPE);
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
