package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;
import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Answers "success " with the state of the ongoing call, CALL_STATE_IDLE when there is none.
 */
public class CheckStateHandler extends CmdHandler {
	public CheckStateHandler() {
		TAG = "checkstate";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<CheckStateHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			CallSession session = AutoTest.getInstance().service().getCallSession();
			result += " " + (session == null ? CallState.CALL_STATE_IDLE : session.getCallState());
		} catch (Exception e) {
			L.e(TAG, "<CheckStateHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
