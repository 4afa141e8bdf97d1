package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.shared.call.CallMode;
import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Upgrades the ongoing call to audio and video.
 */
public class UpgradeHandler extends CmdHandler {
	public UpgradeHandler() {
		TAG = "upgrade";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<UpgradeHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			AutoTest.getInstance().service().upgradeCall(CallMode.CallMode_AudioVideo);
		} catch (Exception e) {
			L.e(TAG, "<UpgradeHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
