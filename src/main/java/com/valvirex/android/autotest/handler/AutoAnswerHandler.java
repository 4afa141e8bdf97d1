package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import vulture.debug.DebugPreferences;
import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Turns on answering incoming calls by themselves (the debug setting the incoming-call screen reads).
 */
public class AutoAnswerHandler extends CmdHandler {
	public AutoAnswerHandler() {
		TAG = "autoans";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<AutoAnswerHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			new DebugPreferences(AutoTest.getInstance().getContext()).setAutoAnswer(true);
		} catch (Exception e) {
			L.e(TAG, "<AutoAnswerHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
