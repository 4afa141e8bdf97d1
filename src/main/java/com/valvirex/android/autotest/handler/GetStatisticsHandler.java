package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;

/**
 * Answers "success " with the call engine's statistics.
 */
public class GetStatisticsHandler extends CmdHandler {
	public GetStatisticsHandler() {
		TAG = "get_statistics";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<GetStatisticsHandler>autoTestHandler is null!");
			return;
		}
		String result = "success";
		try {
			result += " " + AutoTest.getInstance().service().getCallStatistics();
		} catch (Exception e) {
			L.e(TAG, "<GetStatisticsHandler>failed", e);
			result = "failure";
		}
		sendResult(id, result, handler);
	}
}
