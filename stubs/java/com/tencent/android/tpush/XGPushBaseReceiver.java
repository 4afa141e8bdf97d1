// Stand-in for the Tencent XG push SDK (xinge, not on Maven Central): no XG push service here.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;
    /** What the SDK delivers: an XGPushTextMessage (pass-through), XGPushClickedResult, XGPushShowedResult or XGPushRegisterResult. */
    public static final String EXTRA_DATA = "data";
    /** The registration's result code (SUCCESS or the failure's). */
    public static final String EXTRA_ERROR_CODE = "errorCode";

    /** Each delivery to the callback for its kind. */
    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable data = intent.getSerializableExtra(EXTRA_DATA);
        if (data instanceof XGPushTextMessage) {
            onTextMessage(context, (XGPushTextMessage) data);
        } else if (data instanceof XGPushClickedResult) {
            onNotifactionClickedResult(context, (XGPushClickedResult) data);
        } else if (data instanceof XGPushShowedResult) {
            onNotifactionShowedResult(context, (XGPushShowedResult) data);
        } else if (data instanceof XGPushRegisterResult) {
            onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS), (XGPushRegisterResult) data);
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
