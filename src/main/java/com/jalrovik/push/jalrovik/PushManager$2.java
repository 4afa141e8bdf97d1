package com.jalrovik.push.jalrovik;

import android.log.L;

import com.coloros.mcssdk.e.h;

import java.util.List;

/**
 * Only a(int, String) acts: code 0 stores s as the Oppo token, while any other code logs code and
 * message and leaves the stored token untouched. Every other callback only logs its first int;
 * lists and second arguments are ignored.
 */
class PushManager$2 implements com.coloros.mcssdk.d.c {
    final PushManager manager;

    PushManager$2(final PushManager pushManager) {
        this.manager = pushManager;
    }

    @Override
    public void a(final int n, final String s) {
        if (n == 0) {
            L.i("PushManager", "注册成功, registerId : " + s);
            // Goes through setOpToken, so init must have run before the SDK calls back.
            manager.setOpToken(s);
        }
        else {
            L.i("PushManager", "注册失败, code=" + n + ",msg=" + s);
        }
    }

    @Override
    public void a(final int n) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void a(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void b(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void c(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void d(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void e(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void f(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void g(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void h(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void i(final int n, final List<h> list) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void a(final int n, final int n2) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void b(final int n, final int n2) {
        L.i("PushManager", "code : " + n);
    }

    @Override
    public void b(final int n, final String s) {
        L.i("PushManager", "code : " + n);
    }
}
