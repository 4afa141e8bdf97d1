package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.shared.call.CallSession;
import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Stops recording the ongoing call; "failure" when there is none.
 */
public class StopRecordHandler extends CmdHandler {
	public StopRecordHandler() {
		TAG = "stoprecord";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<StopRecordHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			CallSession session = AutoTest.getInstance().ongoingCall();
			AutoTest.getInstance().service().stopRecording(session.getCallIndex(), session.getMeetingNumber());
		} catch (Exception e) {
			L.e(TAG, "<StopRecordHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
