/*
 * Groups unrelated device, image and string helpers: reading a device identifier, launching
 * NewCropActivity for a result, saving a bitmap under a public external folder, overlaying two
 * bitmaps, masking and validating mobile numbers, and truncating text with an ellipsis. The only
 * shared state is the image folder and the file name parts that writeBitmapToGallery uses. The
 * request-code constants let callers match activity results, and both crop launchers use
 * PHOTO_REQUEST_CUT.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valvirex.android.activity.NewCropActivity;
import com.jalrovik.util.image.BitmapUtil;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtils {


    public static final int PHOTO_REQUEST_CAREMA = 1;
    public static final int PHOTO_REQUEST_GALLERY = 2;
    public static final int PHOTO_REQUEST_CUT = 3;

    private static final String mFilePrefix = "valvirex";
    private static final String mFileSuffix = ".jpg";
    /**
     * Resolved once when the class loads, as the public external storage directory named by
     * mFilePrefix; writeBitmapToGallery creates it on demand.
     */
    private static final File mImageFolder = Environment.getExternalStoragePublicDirectory(mFilePrefix);

    public static String getSerialNumber(Context context) {
        // Starts from Build.SERIAL, which is replaced by the telephony device id only when that id
        // is non-empty. A SecurityException from the device id call is caught, so the serial is
        // kept.
        String serial = Build.SERIAL;
        Object telephony = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony instanceof TelephonyManager) {
            TelephonyManager t = (TelephonyManager) telephony;
            try {
                String deviceId = t.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    serial = deviceId;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return serial;
    }

    public static void cropJpeg(Activity activity, Uri inputUri, String note) {
        Intent cropJpegIntent = new Intent(activity, NewCropActivity.class);
        // The second argument is the intent's MIME type, so note must carry a type string. The
        // crop result comes back to the activity's onActivityResult with PHOTO_REQUEST_CUT.
        cropJpegIntent.setDataAndType(inputUri, note);
        activity.startActivityForResult(cropJpegIntent, PHOTO_REQUEST_CUT);
    }

    public static void cropJpegImage(Activity activity, Uri inputUri, String note) {
        Intent cropJpegIntent = new Intent(activity, NewCropActivity.class);
        cropJpegIntent.setDataAndType(inputUri, note);
        activity.startActivityForResult(cropJpegIntent, PHOTO_REQUEST_CUT);
    }

    public static String writeBitmapToGallery(Context context, Bitmap bmp) {
        boolean created = false;
        // A plain file that has the folder's name is deleted and replaced by a directory. mkdir
        // creates only the last level, so a missing parent also ends in failure and an empty
        // string.
        if (mImageFolder.exists()) {
            if (!mImageFolder.isDirectory()) {
                mImageFolder.delete();
                created = mImageFolder.mkdir();
            } else {
                created = true;
            }
        } else {
            created = mImageFolder.mkdir();
        }
        if (!created) {
            return "";
        }

        // Names look like "valvirex<millis>.jpg", so calls made in different milliseconds never
        // collide.
        String fileName = mFilePrefix + System.currentTimeMillis() + mFileSuffix;
        File file = new File(mImageFolder, fileName);
        BitmapUtil.writeBitmapToGallery(context, bmp, file);
        return file.getPath();
    }

    public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground, boolean crop) {
        if (background == null || foreground == null) {
            return null;
        }
        Bitmap newbmp = null;
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        // The result always has the background's size, and the foreground is clipped where it
        // extends past it.
        newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(background, 0, 0, null);
        if (crop) {
            // Centres the foreground using integer halves: a 100x100 background and a 41x41
            // foreground give an offset of 50 - 20 = 30 on both axes.
            cv.drawBitmap(foreground, bgWidth / 2 - fgWidth / 2, bgHeight / 2 - fgHeight / 2, null);
        } else {
            int height = fgHeight;
            // Otherwise the foreground sits at the left edge, with its bottom edge on the
            // background's bottom edge.
            cv.drawBitmap(foreground, 0, bgHeight - height, null);
        }
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newbmp;
    }

    /**
     * 对手机号码脱敏
     */
    public static String blurPhone(String phone) {
        String view = "";
        try {
            // Only the part after the first '-' is kept, so "86-13812345678" becomes
            // "138*****678". Input without '-' returns an empty string, and a remainder shorter
            // than 7 chars is returned unmasked. A null phone throws inside the try and also gives
            // an empty string.
            if (phone.contains("-")) {
                int h = phone.indexOf("-");
                view = phone.substring(h + 1);
                if (view.length() >= 7) {
                    view = view.substring(0, 3) + "*****" + view.substring(view.length() - 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 判断字符串是否是手机号
     */
    public static boolean isPhone(String str) {
        // The length test runs first, so other lengths fail without the regex. The pattern then
        // needs one of the listed prefixes followed by exactly eight digits. A null argument
        // throws.
        if (str.length() != 11) {
            return false;
        }
        Pattern p = Pattern.compile("^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$");
        java.util.regex.Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 超过长度以...显示
     */
    public static String ellipsisEnd(String source, int maxLength) {
        // A string longer than maxLength keeps its first maxLength-3 chars and the rest becomes
        // "...". With maxLength 8, "abcdefghij" gives "abcde..."; "abcdefgh" and "abc" stay
        // unchanged. maxLength must be at least 3, or the pattern is invalid.
        String regStr = String.format(Locale.ENGLISH, "(?<=^.{%s}).*$", maxLength - 3);
        // A null or empty source gives an empty string, and the length check means the regex runs
        // only on strings that must be cut.
        return TextUtils.isEmpty(source) ? "" : source.length() <= maxLength ? source : source.replaceAll(regStr, "...");
    }
}
