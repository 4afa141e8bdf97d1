package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Logs out as the settings screen does.
 */
public class SignoutHandler extends CmdHandler {
	public SignoutHandler() {
		TAG = "signout";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<SignoutHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			AutoTest.getInstance().service().disconnectAll();
		} catch (Exception e) {
			L.e(TAG, "<SignoutHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
