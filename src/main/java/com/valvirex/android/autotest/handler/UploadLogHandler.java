package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Uploads the logs as feedback does, with "uploadlog" as the text.
 */
public class UploadLogHandler extends CmdHandler {
	public UploadLogHandler() {
		TAG = "uploadlog";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<UploadLogHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			AutoTest.getInstance().service().sendFeedback(TAG);
		} catch (Exception e) {
			L.e(TAG, "<UploadLogHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
