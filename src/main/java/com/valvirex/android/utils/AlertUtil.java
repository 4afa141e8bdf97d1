/*
 * Shows toast messages for a lost network, a failed playback and the reason a call ended. init
 * must run first: it saves a weak reference to a Context and builds a CmrPreferences instance, and
 * every alert method later reads that reference. A call-end reason goes through the private
 * callToaseText. It drops null and "STATE:200", shows a fixed resource for "SIG:491", and looks up
 * every other non-empty reason as a key in ErrorCodePreferences for the current locale. The
 * constants define the reason strings, which take the form PREFIX:number or a plain upper-case
 * name.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.log.L;
import android.utils.ClipboardHelper;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.preferences.CmrPreferences;
import com.valvirex.android.preferences.ErrorCodePreferences;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * This util class provides functions to alert some messages by toast
 *
 */
public class AlertUtil {

    /**
     * Reason codes are a source prefix such as CHARGE or SIG, a colon and a number, the same shape
     * that callToaseText receives. These three are public, so other classes can compare a reported
     * reason against them.
     */
    public static final String DEP_CONF_SESSION_EXCEED = "CHARGE:637";
    public static final String ENT_CONF_SESSION_EXCEED = "CHARGE:638";
    public static final String USER_CONF_SESSION_EXCEED = "CHARGE:636";

    private static final String CALLER_MEETING_NO_ACCESS_PERMISSION = "CHARGE:625";
    private static final String CALLER_DEVICE_ACCESS_NO_PAYMENT = "CHARGE:623";

    private static final String CALLEE_MEETING_NO_ACCESS_PERMISSION = "CHARGE:626";
    private static final String CALLEE_DEVICE_ACCESS_NO_PAYMENT = "CHARGE:624";

    private static final String MEETING_NO_ACCESS_PERMISSION = "CHARGE:622";
    private static final String DEVICE_ACCESS_NO_PAYMENT = "CHARGE:619";

    /**
     * These reasons are plain upper-case names rather than PREFIX:number codes.
     */
    public static final String CALL_REASON_MUTED_BY_CONF_MANAGER = "MUTED_BY_CONF_MANAGER";
    public static final String CALL_REASON_UNMUTED_BY_CONF_MANAGER = "UNMUTED_BY_CONF_MANAGER";
    public static final String PUSH_MODULE_NOT_ACTIVE = "PUSH_MODULE_NOT_ACTIVE";
    public static final String CALL_REASON_NEMO_LOCAL_RECORDING = "LOCAL_RECORDING";
    public static final String CALL_HOLD_MODEL_METTING = "CALL_HOLD_MODEL_METTING";


    /**
     * Disconnect reasons keep the PREFIX:number form and are visible only inside this class.
     */
    private static final String DISCONNECT_CALL_REASON_MEETING_LOCKED = "CHARGE:616";

    private static final String DISCONNECT_CALL_REASON_CHARGE_INVALID_NEMONO = "CHARGE:420";

    private static final String DISCONNECT_CALL_REASON_HOME_NEMO_SESSION_EXCEED = "CHARGE:472";
    private static final String DISCONNECT_CALL_REASON_OFFICE_NEMO_SESSION_EXCEED = "CHARGE:473";
    private static final String DISCONNECT_CALL_REASON_CONF_SESSION_EXCEED = "CHARGE:474";
    private static final String DISCONNECT_CALL_REASON_EXPIRED = "SIG:488";

    private static final String DISCONNECT_CALL_REASON_TIME_OUT = "SIG:408";
    private static final String DISCONNECT_CALL_REASON_USER_NOT_ALLOWED = "SIG:421";

    private static final String DISCONNECT_CALL_REASON_MCU_CREATE_CONF_FAIL = "SIG:502";
    private static final String DISCONNECT_CALL_REASON_MCU_ALLOCATE_RES_FAIL = "SIG:503";
    private static final String DISCONNECT_CALL_REASON_MGW_ALLOCATE_RES_FAIL = "SIG:504";
    private static final String DISCONNECT_CALL_REASON_MGW_UNAVAILABLE = "SIG:505";
    private static final String DISCONNECT_CALL_REASON_VERSION_STALE_LOCAL = "SIG:411";
    private static final String DISCONNECT_CALL_REASON_VERSION_STALE_REMOTE = "SIG:412";
    private static final String DISCONNECT_CALL_REASON_SERVICE_REACH_MAX_COUNT = "CHARGE:416";
    private static final String DISCONNECT_CALL_REASON_NO_AUTHORITY = "CHARGE:644";
    private static final String DISCONNECT_CALL_REASON_PSTN_APP_CALL = "CHARGE:451";
    private static final String DISCONNECT_CALL_REASON_PSTN_CONF_CALL = "CHARGE:452";
    private static final String DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_UNSUPPORT_DISTRICT = "CHARGE:455";
    private static final String DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT = "CHARGE:458";
    private static final String DISCONNECT_CALL_REASON_TEL_REACH_MAXTIME = "SIG:485";
    private static final String DISCONNECT_CALL_REASON_TEL_SERVER_FAIL = "SIG:580";
    private static final String DISCONNECT_CALL_REASON_UNSUPPORT_CALL = "CHARGE:450";
    private static final String DISCONNECT_CALL_REASON_PEER_DEVICE_NOT_FOUND = "SIG:405";
    private static final String DISCONNECT_CALL_REASON_PEER_NET_DISCONNECT = "SIG:403";
    private static final String DISCONNECT_CALL_REASON_LOCAL_NET_DISCONNECT_716 = "SIG:716";
    private static final String DISCONNECT_CALL_REASON_LOCAL_NET_DISCONNECT_499 = "SIG:499";
    private static final String DISCONNECT_CALL_REASON_ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY = "CHARGE:610";
    private static final String DISCONNECT_CALL_REASON_APP_SESSION_EXCEED = "CHARGE:471";
    private static final String DISCONNECT_CALL_REASON_MEDIA_TIMEOUT = "SIG:496";
    private static final String DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_LOW_BALANCE = "CHARGE:454";
    private static final String DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_LOW_BALANCE = "CHARGE:457";
    private static final String DISCONNECT_CALL_REASON_PSTN_EN_NEMO_LOW_BALANCE = "CHARGE:459";
    private static final String DISCONNECT_CALL_REASON_EN_CONF_SESSION_EXCEED_LOW_BALANCE = "CHARGE:475";
    private static final String DISCONNECT_CALL_REASON_PSTN_EN_CONF_LOW_BALANCE = "CHARGE:453";
    private static final String DISCONNECT_CALL_REASON_MEETING_NOT_EXIST = "SIG:598";
    private static final String DISCONNECT_CALL_REASON_SERVICE_EXPIRED = "CHARGE:415";
    private static final String DISCONNECT_CALL_REASON_SIG_INVALID_NEMONO = "SIG:420";
    private static final String DISCONNECT_CALL_REASON_TEMP_UNAVAILABLE = "SIG:480";
    private static final String DISCONNECT_CALL_REASON_NO_UDP_PACKAGE = "SIG:498";
    private static final String DISCONNECT_CALL_REASON_SIGNAL_TIMEOUT = "SIG:497";
    private static final String DISCONNECT_CALL_REASON_PEER_NOT_FOUND = "SIG:404";
    private static final String DISCONNECT_CALL_REASON_BUSY = "SIG:486";
    private static final String DISCONNECT_CALL_REASON_DONT_DISTURB = "SIG:413";
    private static final String DISCONNECT_CALL_REASON_CANCEL = "SIG:487";
    private static final String DISCONNECT_CALL_REASON_DEHENG_LOW_BALANCE = "CHARGE:478";
    private static final String DISCONNECT_CALL_REASON_EN_NEMO_SESSION_EXCEED_LOW_BALANCE = "CHARGE:601";
    private static final String DISCONNECT_CALL_REASON_SESSION_EXCEED_LIMIT_TIME_OUT = "CHARGE:607";
    private static final String DISCONNECT_CALL_REASON_NEN_NORMAL_CONF_SESSION_EXCEED = "CHARGE:608";
    private static final String DISCONNECT_CALL_REASON_NORMAL_EN_NEMO_SESSION_EXCEED = "CHARGE:609";
    private static final String DISCONNECT_CALL_REASON_NORMAL_HOME_NEMO_SESSION_EXCEED = "CHARGE:602";
    private static final String DISCONNECT_CALL_REASON_NORMAL_OFFICE_NEMO_SESSION_EXCEED = "CHARGE:603";
    private static final String DISCONNECT_CALL_REASON_CONFMGMT_KICKOUT = "SIG:422";
    public static final String DISCONNECT_CALL_REASON_CONFMGMT_CONFOVER = "SIG:424";
    private static final String DISCONNECT_CALL_REASON_CLIENT_INTER_ERROR = "SIG:456";
    private static final String DISCONNECT_CALL_REASON_H323GATEWAY_EXPIRED = "CHARGE:414";
    private static final String DISCONNECT_CALL_REASON_H323GW_NO_RESOURCE = "CHARGE:441";
    private static final String DISCONNECT_CALL_ENCRY_NOT_MATCH = "SIG:401";
    private static final String DISCONNECT_CALL_REASON_LARGE_CONF_SESSION_EXCEED = "CHARGE:477";
    private static final String DISCONNECT_CALL_REASON_NORMAL_CONF_SESSION_EXCEED = "CHARGE:476";
    private static final String DISCONNECT_CALL_REASON_NOT_ALLOW_NEMO_CALL = "CHARGE:481";
    private static final String NOT_ALLOW_CONFERENCE_ANONYMOUS_CALL = "CHARGE:628";
    private static final String NOT_ALLOW_CONFERENCE_CALL = "CHARGE:627";
    private static final String NOT_ALLOW_CONFERENCE_EXTERNAL_CALL = "CHARGE:629";
    private static final String NOT_ALLOW_INVITE_EXTERNAL_CALL = "CHARGE:630";
    private static final String EN_CONFERENCE_NO_BALANCE = "CHARGE:631";

    private static Toast mToast;

    /**
     * Set only in init, and replaced only at the same time as mContext.
     */
    private static CmrPreferences cmrPreference;

    private static final int FLOAT_VIEW_DISPLAY_TIME = 2000; // ms
    private static final int CALL_TOAST_DISPLAY_TIME = 5000; // ms

    public static final String EXCEPTION_ALLOCATE_PORT = "EXCEPTION_ALLOCATE_PORT";
    /**
     * Held weakly so that this static field does not keep the Context alive. Once the Context is
     * collected, get() returns null and the next init call stores the new one.
     */
    private static WeakReference<Context> mContext;

    /**
     * Stores ctx only when no Context is held or the held one has been collected, so repeated
     * calls keep the first live Context and ignore later ones. The alert methods call
     * mContext.get() directly, so they must not run before init.
     */
    public static void init(Context ctx) {
        if (mContext == null || mContext.get() == null) {
            mContext = new WeakReference<>(ctx);
            cmrPreference = new CmrPreferences(ctx);
        }
    }

    /**
	 * alert there is no connected network to internal
	 */
	public static void alertNoNetwork() {
        // Passes the no_network_toast resource with no length argument, unlike the call-reason
        // toasts below, which ask for LENGTH_LONG.
        ToastHelper.showToast(mContext.get(), R.string.no_network_toast);
    }

    public static void alertPlayVodError(){
        // Same pattern as alertNoNetwork, with the play_vod_network_toast resource.
        ToastHelper.showToast(mContext.get(),R.string.play_vod_network_toast);
    }

	/**
	 * Public entry for a reason with no other-party name; it delegates with a null name.
	 */
	public static void callToaseText(String reason) {
		callToaseText(null, reason);
	}

	/**
	 * show toast when call is disconnected
	 * @param addOtherName
	 * @param reason
	 */
	private static void callToaseText(String addOtherName, String reason) {
		// The other party's name appears only in this log line; nothing below uses it to build the
		// toast text.
		L.i("AlertUtil", "callToaseText, addOtherName : " + addOtherName + ", reason : " + reason);
		// A null reason returns here, before any lookup or toast.
		if (reason == null) {
			return;
		}

		String toastText = "";
        // "STATE:200" returns silently and shows no toast.
        if (StringUtils.isNotEmpty(reason) && reason.equals("STATE:200")) {
            return;
        } else if (StringUtils.isNotEmpty(reason) && reason.equals("SIG:491")) {
            // "SIG:491" skips the locale lookup and always shows the fixed string_sig_491 resource
            // as a long toast.
            ToastHelper.showToast(mContext.get(), R.string.string_sig_491, Toast.LENGTH_LONG);
            return;
        }else if (StringUtils.isNotEmpty(reason)) {
            // Any other non-empty reason is used whole as the lookup key; for example, "SIG:486"
            // yields whatever text ErrorCodePreferences holds for that exact key in the current
            // locale.
            toastText = ErrorCodePreferences.getInstance().getByLocale(reason);
        }
        // Only a result that ClipboardHelper.isNotEmpty accepts is shown, as a long toast. This
        // call uses the String overload of showToast rather than a resource id.
        if (ClipboardHelper.isNotEmpty(toastText)) {
            ToastHelper.showToast(mContext.get(), toastText, Toast.LENGTH_LONG);
        }
	}

	/**
	 * show toast for the disconnect reason
	 * 
	 * @param text
	 */
	public static void addotherToaseText(String otherName, String text) {
		// Takes the same path as callToaseText(reason); the only difference is that otherName
		// reaches the log line, and the toast still depends only on text.
		callToaseText(otherName, text);
	}

}
