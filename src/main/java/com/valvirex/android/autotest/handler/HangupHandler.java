package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.shared.call.CallSession;
import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Ends the ongoing call as its hang-up button does; "failure" when there is none.
 */
public class HangupHandler extends CmdHandler {
	public HangupHandler() {
		TAG = "hangup";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<HangupHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			CallSession session = AutoTest.getInstance().ongoingCall();
			AutoTest.getInstance().service().dropCall(session.getCallIndex(), "STATE:200");
		} catch (Exception e) {
			L.e(TAG, "<HangupHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
