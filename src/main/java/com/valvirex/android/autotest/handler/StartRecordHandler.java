package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.shared.call.CallSession;
import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Starts recording the ongoing call; "failure" when there is none.
 */
public class StartRecordHandler extends CmdHandler {
	public StartRecordHandler() {
		TAG = "startrecord";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<StartRecordHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			CallSession session = AutoTest.getInstance().ongoingCall();
			AutoTest.getInstance().service().startRecording(session.getCallIndex(), session.getMeetingNumber(), false);
		} catch (Exception e) {
			L.e(TAG, "<StartRecordHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
