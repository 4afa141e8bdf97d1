package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Logs out as the settings screen does, and answers once the service has.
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
			// done when the service says so (4086), as the settings screens wait for it; the push socket is down by then
			AutoTest.getInstance().expect(4086);
			AutoTest.getInstance().service().logout();
			if (AutoTest.getInstance().await(4086, 20000) == null) {
				result = "failure";
			}
		} catch (Exception e) {
			L.e(TAG, "<SignoutHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
