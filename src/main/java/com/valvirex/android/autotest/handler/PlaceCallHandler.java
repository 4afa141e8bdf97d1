package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;
import android.os.Message;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestCommand;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.PeerType;

import vulture.debug.DebugPreferences;

/**
 * Calls the auto-test room of the debug settings: its call URL is looked up as for a dialled
 * number, then the call is made. Answers "success " with the call's index, or "failure".
 */
public class PlaceCallHandler extends CmdHandler {
	private static final long TIMEOUT_MILLIS = 20000;

	public PlaceCallHandler() {
		TAG = "placecall";
	}

	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<PlaceCallHandler>autoTestHandler is null!");
			return;
		}
		String result = "failure";
		try {
			AutoTest autoTest = AutoTest.getInstance();
			String number = String.valueOf(new DebugPreferences(autoTest.getContext()).getAutotestRoomId());
			autoTest.expect(4600);
			autoTest.service().getCallUrlInfo(number, "");
			Message info = autoTest.await(4600, TIMEOUT_MILLIS);
			if (info != null && info.obj instanceof CallUrlInfoRestData) {
				autoTest.expect(3038);
				autoTest.service().prepareCall(false, ((CallUrlInfoRestData) info.obj).getCallUrl(),
						PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, "", "", "", "", null, "");
				Message made = autoTest.await(3038, TIMEOUT_MILLIS);
				MakeCallResult callResult = made == null ? null
						: (MakeCallResult) made.getData().getParcelable("prepareCallResult");
				if (callResult != null && callResult.isSucceed()) {
					result = "success " + callResult.getCallIndex();
				}
			}
		} catch (Exception e) {
			L.e(TAG, "<PlaceCallHandler>failed", e);
		}
		sendResult(id, result, handler);
	}
}
