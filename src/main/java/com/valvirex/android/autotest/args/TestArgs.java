package com.valvirex.android.autotest.args;

public class TestArgs extends TestCommand {
	private String address;
	private String username;
	private String password;
	/**
	 * Reads "key=value" tokens from args[1] on, so args[0] is never parsed. Unknown keys are
	 * ignored, and a repeated key keeps the last value.
	 */
	public TestArgs(String[] args) {
		for (int i = 1; i < args.length; i++) {
			// split("=", 2) cuts at the first "=" only, so "password=a=b" stores "a=b". A token
			// with no "=" has no value and is skipped.
			String[] singleArg = args[i].split("=", 2);
			if (singleArg.length < 2) {
				continue;
			}
			if (singleArg[0].equals("address")) {
				setAddress(singleArg[1]);
			} else if (singleArg[0].equals("username")) {
				setUsername(singleArg[1]);
			} else if (singleArg[0].equals("password")) {
				setPassword(singleArg[1]);
			}
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
