package com.jalrovik.push.jalrovik;

import android.log.L;

import com.tencent.android.tpush.XGIOperateCallback;

class PushManager$3 implements XGIOperateCallback {
    final PushManager manager;

    PushManager$3(final PushManager pushManager) {
        this.manager = pushManager;
    }

    @Override
    public void onSuccess(final Object o, final int n) {
        L.i("PushManager", "注册成功，设备token为：" + o);
        // This literal must equal KEY_XG_TOKEN or getXgToken will not see the value.
        manager.prefs.edit().putString("xg_token", o.toString()).apply();
    }

    @Override
    public void onFail(final Object o, final int n, final String s) {
        // A failure keeps any previously stored token.
        L.i("PushManager", "注册失败，错误码：" + n + ",错误信息：" + s);
    }
}
