/*
 * Stores device CPU details and a first-run guidance flag in one private SharedPreferences file.
 * It also gives raw string access to the same file by a key the caller supplies. Each instance
 * opens the file from the Context it is given, and writes use apply, so they return before
 * reaching disk.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettingsPreferences {

	private static final String EMPTY_VALUE = "";
	private SharedPreferences preferences;
	private String cpuFrequencyKey = "cpu_frequency";
	private String cpuCoreCountKey = "cpu_core_count";
	private String cpuNameKey = "cpu_name";
	private String noviceGuidanceKey = "novice_guidance";

	public AppSettingsPreferences(Context context) {
		preferences = context.getSharedPreferences("VulturePreferences", Context.MODE_PRIVATE);
	}

	public int getCpuFrequency() {
		return preferences.getInt(cpuFrequencyKey, 0);
	}

	public void setCpuFrequency(int frequency) {
		preferences.edit().putInt(cpuFrequencyKey, frequency).apply();
	}

	public int getCpuCoreCount() {
		return preferences.getInt(cpuCoreCountKey, 0);
	}

	public void setCpuCoreCount(int count) {
		preferences.edit().putInt(cpuCoreCountKey, count).apply();
	}

	public String getCpuName() {
		return preferences.getString(cpuNameKey, EMPTY_VALUE);
	}

	public void setCpuName(String cpuName) {
		preferences.edit().putString(cpuNameKey, cpuName).apply();
	}

	public void setNoviceGuidance(boolean noviceGuidance) {
		preferences.edit().putBoolean(noviceGuidanceKey, noviceGuidance).apply();
	}

	public boolean isNoviceGuidance() {
		// Defaults to true, so guidance counts as on until something stores false.
		return preferences.getBoolean(noviceGuidanceKey, true);
	}


	/**
	 * Writes exactly as setString does; both can overwrite any key in this file, including the CPU
	 * and guidance keys.
	 */
	public void putString2(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public String getString(String key) {
		// Absent keys read back as the empty string, not null.
		return preferences.getString(key, EMPTY_VALUE);
	}

    public void setString(String key, String value) {
    	preferences.edit().putString(key, value).apply();
    }

	public String ssoLoginCompanyKey = "sso_login_company";

}
