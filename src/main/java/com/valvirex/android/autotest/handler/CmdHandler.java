package com.valvirex.android.autotest.handler;

import android.os.Handler;

import com.valvirex.android.autotest.args.TestCommand;

/**
 * Runs one auto-test command and answers the test driver on its handler: a Message whose what is
 * the command id and whose obj is the result text.
 */
public abstract class CmdHandler {
    protected String TAG = "AutoTestStub";

    public abstract void execute(int id, TestCommand args, Handler handler);

    protected void sendResult(int id, String result, Handler handler) {
        handler.obtainMessage(id, result).sendToTarget();
    }
}
