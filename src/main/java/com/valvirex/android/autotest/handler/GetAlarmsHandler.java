package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.args.TestCommand;

/**
 * The app keeps no list of alarms, so there is none to report: it answers "success" as
 * ClearLogHandler does.
 */
public class GetAlarmsHandler extends CmdHandler {
	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<GetAlarmsHandler>autoTestHandler is null!");
			return;
		}
		sendResult(id, "success", handler);
	}
}
