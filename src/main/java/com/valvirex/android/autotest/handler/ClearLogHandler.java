/*
 * Answers a command by sending "success" for its id to the handler; a null handler gets only an
 * error log and no result.
 */
package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.args.TestCommand;

public class ClearLogHandler extends CmdHandler {
	private static final String TAG = "AUTO_TEST";

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e(TAG, "<ClearLogHandler>autoTestHandler is null!");
			return;
		} else {
			sendResult(id, "success", handler);
		}
	}
}
