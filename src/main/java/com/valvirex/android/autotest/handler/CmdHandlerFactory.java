/*
 * Builds a command handler for a message by comparing msg.what with the hashCode of each CmdType
 * constant in turn, and the first match decides the handler class. An unmatched code logs an error
 * and returns null, so callers must check the result before calling execute.
 */
package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Message;

import com.valvirex.android.autotest.CmdType;

public class CmdHandlerFactory {
	private static final String TAG = "AutoTestStub";
	/**
	 * Each call creates a fresh handler, so no handler state carries over from one message to the
	 * next.
	 */
	public static CmdHandler createHandler(Message msg) {
		// The sender must have set what from the same CmdType hashCode values, or nothing here
		// matches.
		if (msg.what == CmdType.PLACE_CALL.hashCode()) {
			return new PlaceCallHandler();
		} else if (msg.what == CmdType.HANGUP.hashCode()) {
			return new HangupHandler();
		} else if (msg.what == CmdType.UPGRADE.hashCode()) {
			return new UpgradeHandler();
		} else if (msg.what == CmdType.STARTRECORD.hashCode()) {
			return new StartRecordHandler();
		} else if (msg.what == CmdType.STOPRECORD.hashCode()) {
			return new StopRecordHandler();
		} else if (msg.what == CmdType.CHECKSTATE.hashCode()) {
			return new CheckStateHandler();
		} else if (msg.what == CmdType.SIGNIN.hashCode()) {
			return new SigninHandler();
		} else if (msg.what == CmdType.SIGNOUT.hashCode()) {
			return new SignoutHandler();
		} else if (msg.what == CmdType.AUTO_ANS.hashCode()) {
			return new AutoAnswerHandler();
		} else if (msg.what == CmdType.CLEARLOG.hashCode()) {
			return new ClearLogHandler();
		} else if (msg.what == CmdType.UPLOADLOG.hashCode()) {
			return new UploadLogHandler();
		} else if (msg.what == CmdType.GETERRORS.hashCode()) {
			return new GetErrorsHandler();
		} else if (msg.what == CmdType.GETALARMS.hashCode()) {
			return new GetAlarmsHandler();
		} else if (msg.what == CmdType.GET_STATISTICS.hashCode()) {
			return new GetStatisticsHandler();
		}
		L.e(TAG, "<CmdHandlerFactory>unknown msg what.");
		return null;
	}
}
