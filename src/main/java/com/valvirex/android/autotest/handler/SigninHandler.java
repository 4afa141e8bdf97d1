/*
 * Handles a sign-in test command: it starts sign-in through the AutoTest singleton with the
 * address, username and password from TestArgs, then polls AutoTest's user info. It sends "success
 * " plus that info, or "failure", to the handler as the result for the command id.
 */
package com.valvirex.android.autotest.handler;

import android.log.L;
import android.os.Handler;

import com.valvirex.android.autotest.AutoTest;
import com.valvirex.android.autotest.args.TestArgs;
import com.valvirex.android.autotest.args.TestCommand;

public class SigninHandler extends CmdHandler {
	public SigninHandler() {
		TAG = "signin";
	}
	@Override
	public void execute(int id, TestCommand args, Handler handler) {
		if (handler == null) {
			L.e("AutoTestStub", "<SigninHandler>autoTestHandler is null!");
			return;
		} else {
			String result = "success ";
			// args must be a TestArgs; this cast sits outside the try, so another type throws
			// instead of reporting failure.
			TestArgs signinArgs = (TestArgs) args;
			String address = signinArgs.getAddress();
			String username = signinArgs.getUsername();
			String password = signinArgs.getPassword();
			try {
				AutoTest.getInstance().signin(address, username, password);
				int retryTimes = 0;
				// poll up to 10 times, every 2 seconds, for the sign-in result
				for (retryTimes = 0; retryTimes < 10; retryTimes++) {
					Thread.sleep(2000);
					if(AutoTest.getUserInfo() != null && (AutoTest.getUserInfo().contains("UserId"))) {
						result += AutoTest.getUserInfo();
						break;
					}
				}
				if (retryTimes >= 10) {
					result = "failure";
				}
				AutoTest.clearUserInfo();
			} catch (Exception e) {
				result = "failure";
				e.printStackTrace();
			}
			sendResult(id, result, handler);
		}
	}
}
