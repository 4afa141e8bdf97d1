/*
 * Static checks on password strings, plus one test of whether an activity is on top. Each password
 * method applies its own rule, so the same input can pass one method and fail another.
 */
package com.valvirex.android.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {
	/**
	 * Requires 8 to 16 characters of any kind: the first lookahead rejects a string with no
	 * letter, and the second rejects one with no digit.
	 */
	final static String RULES_PASSWORD = "^(?![^a-zA-Z]+$)(?!\\D+$).{8,16}$";

    /**
     * Requires at least one digit, one lowercase and one uppercase letter, and 8 to 16 characters
     * drawn only from letters, digits and the listed symbols; a space therefore fails.
     */
    private static final Pattern PASSWORD_REGEX = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9-\\(\\).&@?'\"#,/+!$%*~`^=_{}|\\[\\];:]{8,16}$");

	public static boolean checkPwd(String pwd) {
		if (pwd == null) {
			return false;
		}
		
		// The string is trimmed before matching, so "  abc12345  " is checked as the eight
		// characters abc12345 and passes.
		pwd = pwd.trim();
		
		if (!pwd.matches(RULES_PASSWORD)) {
			return false;
		}

		return true;
	}

	public static boolean checkPassword(String pwd) {
		if (isEmpty(pwd)) {
			return false;
		}
		// Only the length is checked here (6 to 16); the content is not examined.
		if (pwd.length() < 6 || pwd.length() > 16) {
			return false;
		}

		return true;
	}

	public static boolean checkPassword(CharSequence pwd) {
		if (isEmpty(pwd)) {
			return false;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			return false;
		}

		return true;
	}

	public static boolean isEmpty(String string) {

		return TextUtils.isEmpty(string);
	}

	public static boolean isEmpty(CharSequence string) {
		return TextUtils.isEmpty(string);
	}

	/**
	 * 判断某个界面是否在前台
	 * 
	 * @param context
	 * @param className
	 *            某个界面名称
	 */
	public static boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task in the list is inspected; on newer Android versions this call
		// reports only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName()))
				return true;
		}

		return false;
	}

	public static boolean checkStrongPassword(String pwd) {
		if (isEmpty(pwd)) {
			return false;
		}
		if (pwd.length() < 8 || pwd.length() > 16) {
			return false;
		}

		return true;
	}

    public static boolean isInvalidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return true;
        }
        Matcher matcher = PASSWORD_REGEX.matcher(password);
        if (!matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true once maxCount characters in a row each rise by exactly one code point. For
     * "x1234" with maxCount 4, the steps 1→2, 2→3 and 3→4 bring sameNum to 3, which equals
     * maxCount-1. Repeated or falling characters reset the run, and password must not be null.
     */
    public static boolean isConsecutive(String password, int maxCount) {
        char[] pwdChars = password.toCharArray();
        char preChar = 0;
        boolean valid = false;

        int sameNum = 0;
        for(char c:pwdChars) {
            if (preChar + 1 == c) {
                sameNum++;
                if (sameNum >= maxCount - 1) {
                    valid =  true;
                    break;
                }
            } else {
                sameNum = 0;
            }
            preChar = c;
        }
        return valid;
    }
}
