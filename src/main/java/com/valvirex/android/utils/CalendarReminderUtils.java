/*
 * Writes meeting reminders into the Android system calendar through ContentResolver.
 * addCalendarEvent first finds this app's calendar by its fixed account name and type, creating
 * that calendar through a sync-adapter insert when it is absent. It then inserts an event and a
 * five-minute alert reminder and returns the reminder's row id. The delete methods remove a
 * calendar, event or reminder row by the id the caller kept. Calendar permissions must already be
 * granted, since nothing here requests them.
 */
package com.valvirex.android.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.log.L;
import android.net.Uri;
import android.provider.CalendarContract;

import com.valvirex.android.R;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 系统日历工具，用添加日历事件
 */
public class CalendarReminderUtils {
	private static final String TAG = "CalendarReminderUtils";

	/**
	 * checkCalendarAccount matches on both this name and the type below, so changing either one
	 * makes an existing install create a second calendar.
	 */
	private static String CALENDARS_ACCOUNT_NAME = "calendar@account.example";
	private static String CALENDARS_ACCOUNT_TYPE = "com.example.custom.calendar";
	/**
	 * Scheme prefix for the per-event CUSTOM_APP_URI built in addCalendarEvent.
	 */
	private static String JALROVIK_SCHEMA = "jalrovik://";
	private static Uri CALENDER_URI = CalendarContract.Calendars.CONTENT_URI;
	private static Uri CALENDER_EVENT_URI = CalendarContract.Events.CONTENT_URI;
	private static Uri CALENDER_REMINDER_URI = CalendarContract.Reminders.CONTENT_URI;

	
	/**
	 * 检查是否已经添加了日历帐户，如果没有添加先添加一个日历帐户再查询
	 * @param context
	 * @return 获取日历账户的id
	 */
	private static int checkAndAddCalendarAccount(Context context) {
		// An existing id is returned without inserting. Otherwise the code inserts a calendar and
		// then queries again, so the returned id comes from the same lookup; addResult only
		// signals whether the insert succeeded.
		int oldId = checkCalendarAccount(context);
		if (oldId >= 0) {
			return oldId;
		} else {
			long addResult = addCalendarAccount(context);
			if (addResult >= 0) {
				int newId = checkCalendarAccount(context);
				return newId;
			} else {
				return -1;
			}
		}
	}

	/**
	 * 检查是否存在日历账户
	 * @param context
	 * @return 日历账户的id，不存在时为-1
	 */
	@SuppressLint("MissingPermission")
	private static int checkCalendarAccount(Context context) {
		Cursor cursor = context.getContentResolver().query(CALENDER_URI, null,
				CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " +
						CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
				new String[] { CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE }, null);
		try {
			// If several calendars share the account pair, only the first row's _ID is used; the
			// count is logged so duplicates show up.
			if (cursor != null && cursor.getCount() > 0) {
				int count = cursor.getCount();
				L.i(TAG, "checkCalendarAccount, count : " + count);
				cursor.moveToFirst();
				return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
			} else {
				return -1;
			}
		} finally {
			// Closes the cursor on both return paths, and also when getColumnIndex or getInt
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 添加日历账户
	 * @param context
	 * @return 新账户的id，失败时为-1
	 */
	private static long addCalendarAccount(Context context) {
		String name = context.getString(R.string.my_meeting_calendar_name);
		String displayName = context.getString(R.string.my_meeting_calendar_display_name);
		
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues value = new ContentValues();
		value.put(CalendarContract.Calendars.NAME, name);
		value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
		value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
		value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
		value.put(CalendarContract.Calendars.VISIBLE, 1);
		value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
		value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

		// New calendars go in through a URI marked as coming from a sync adapter and carrying the
		// same account name and type, because the Calendars table accepts inserts only from a sync
		// adapter.
		Uri uri = CALENDER_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
				.build();
		
		Uri result = context.getContentResolver().insert(uri, value);
		L.i(TAG, "addCalendarAccount, result : " + result);
		// parseId reads the trailing numeric segment of the returned URI; a null URI, meaning the
		// insert was refused, maps to -1.
		return result == null ? -1 : ContentUris.parseId(result);
	}

	/**
	 * 添加日历事件
	 * @param context 
	 * @param title 日历标题
	 * @param description 日历描述
	 * @param location 地点
	 * @param startTime 起始时间
	 * @param duration 时长
	 * @return 提醒的id，失败时为-1
	 */
	@SuppressLint("MissingPermission")
	public static long addCalendarEvent(Context context, String title, String description,
			String location, long startTime, long duration) {
		try {
			int calId = checkAndAddCalendarAccount(context);
			L.i(TAG, "addCalendarEvent, calendarId : " + calId);
			// Only a positive calendar id goes on; a -1 from a failed lookup or insert falls
			// through to the final return of -1.
			if (calId > 0) {
				long start = startTime;

				ContentValues event = new ContentValues();
				event.put(CalendarContract.Events.CALENDAR_ID, calId);
				event.put(CalendarContract.Events.TITLE, title);
				event.put(CalendarContract.Events.DESCRIPTION, description);
				event.put(CalendarContract.Events.EVENT_LOCATION, location);

				// The Calendar round-trip leaves the milliseconds unchanged. For example,
				// startTime 1,000,000 with duration 3,600,000 gives DTSTART 1,000,000 and DTEND
				// 4,600,000, so duration must be in milliseconds.
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(start);
				long startDate = mCalendar.getTime().getTime();
				mCalendar.setTimeInMillis(start + duration);
				long endDate = mCalendar.getTime().getTime();
				event.put(CalendarContract.Events.DTSTART, startDate);
				event.put(CalendarContract.Events.DTEND, endDate);
				event.put(CalendarContract.Events.HAS_ALARM, 1);// 设置有闹钟提醒
				// The Events provider requires EVENT_TIMEZONE alongside DTSTART; the device's
				// default zone is used.
				event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

				event.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());//这为添加自定义URI
				// A random UUID makes each event's custom URI distinct, even for events with
				// identical titles and times.
				event.put(CalendarContract.Events.CUSTOM_APP_URI, JALROVIK_SCHEMA + context.getPackageName() + "/events/" + UUID.randomUUID());

				Uri eventUri = context.getContentResolver().insert(CALENDER_EVENT_URI, event);
				L.i(TAG, "addCalendarEvent, eventUri" + eventUri);
				if (eventUri != null) {
					ContentValues reminders = new ContentValues();
					// The reminder links to its event through the id parsed from the event's URI.
					// MINUTES 5 sets the alert five minutes before DTSTART.
					reminders.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
					reminders.put(CalendarContract.Reminders.MINUTES, 5);
					reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					Uri reminderUri = context.getContentResolver().insert(CALENDER_REMINDER_URI, reminders);
					L.i(TAG, "addCalendarEvent, reminderUri" + reminderUri);
					if (reminderUri != null) {
						long reminderId = ContentUris.parseId(reminderUri);
						// The return value is the reminder id, which deleteCalenderReminder
						// accepts. The event id that deleteCalendarEvent needs is not returned.
						return reminderId;
					}
				}
			}
		} catch (Exception e) {
            L.i(TAG, e.getMessage());
		}
		return -1;
	}

	/**
	 * 删除日历账户
	 * @param context
	 * @param calendarId 日历Id
	 * @return 删除的行数
	 */
	public static int deleteCalendarAccount(Context context, long calendarId) {
		// Deletes by _ID through the plain Calendars URI, not the sync-adapter form used when the
		// calendar was created. Returns the provider's row count, which is 0 when nothing matched.
		Uri calenderUri = ContentUris.withAppendedId(CALENDER_URI, calendarId);
		int rows = context.getContentResolver().delete(calenderUri, null, null);
		L.i(TAG, "deleteCalendarAccount, rows : " + rows);
		return rows;
	}

	/**
	 * 删除日历事件
	 * @param context
	 * @param eventId 事件ID
	 * @return 删除的行数
	 */
	@SuppressLint("MissingPermission")
	public static int deleteCalendarEvent(Context context, long eventId) {
		// Returns the number of rows removed, which is 0 for an unknown event id.
		Uri eventUri = ContentUris.withAppendedId(CALENDER_EVENT_URI, eventId);
		int rows = context.getContentResolver().delete(eventUri, null, null);
        L.i(TAG, "deleteCalendarEvent, rows : " + rows);
		return rows;
	}

	/**
	 * 删除日历提醒
	 * @param context
	 * @param reminderId
	 * @return 删除的行数
	 */
	public static int deleteCalenderReminder(Context context, long reminderId) {
		Uri reminderUri = ContentUris.withAppendedId(CALENDER_REMINDER_URI, reminderId);
		int rows = context.getContentResolver().delete(reminderUri, null, null);
		L.i(TAG, "deleteCalenderReminder, rows : " + rows);
		return rows;
	}
}
