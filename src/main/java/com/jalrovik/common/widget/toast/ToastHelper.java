/*
 * Builds and shows toasts with custom layouts. Each instance owns one Toast, created centered with
 * empty text; on API 24 and 25 that toast's internal handler is swapped through reflection for a
 * SafeToastHandler. Each static show method makes a fresh instance, inflates a layout, styles its
 * text and position, and shows it, so consecutive calls produce separate toasts and earlier ones
 * are not cancelled. All but the icon variants return silently unless the context is a live
 * Activity or an Application.
 */
package com.jalrovik.common.widget.toast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.log.L;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrovik.common.R;
import com.jalrovik.common.util.DensityUtil;

import java.lang.reflect.Field;

public class ToastHelper {
    private static final String TAG = "XYToast";

    /**
     * Created once in the constructor; show, cancel and the setters all act on this same toast.
     */
    private Toast toast;
    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Only API 24 and 25 are hooked; other versions use the toast as created.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            hookToast(toast);
        }
    }

    /**
     * Reads the private mTN field of Toast, then its mHandler, and replaces that handler with a
     * SafeToastHandler wrapping the original, so messages still reach the old handler.
     * SafeToastHandler uses the no-argument Handler constructor, which binds to the calling
     * thread's Looper, so this must run on a Looper thread. Any failure is logged, and the toast
     * keeps its original handler.
     */
    private void hookToast(Toast toast) {
        try {
            Field field = Toast.class.getDeclaredField("mTN");
            field.setAccessible(true);
            Object obj = field.get(toast);
            field = obj.getClass().getDeclaredField("mHandler");
            field.setAccessible(true);
            Handler handler = (Handler)field.get(obj);
            field.set(obj, new SafeToastHandler(handler));
        } catch (Exception ex) {
            ex.printStackTrace();
            L.i(TAG, "hook toast fail");
        }
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }

    public void setMessage(String message) {
        toast.setText(message);
    }

    public void setMessage(@StringRes int resId) {
        toast.setText(resId);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    /**
     * Resolves the string before any context check, so an invalid id fails in getString.
     */
    public static void showToast(Context context, @StringRes int resId, int duration) {
        String message = context.getString(resId);
        showToast(context, message, duration);
    }

    public static void showToast(Context context, @StringRes int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String message, int duration) {
        L.i(TAG, "showToast : " + message + ",context: " + context);

        // Continues only for an Activity that is not finishing or for an Application. A Service, a
        // finishing Activity, or a ContextWrapper around an Activity returns without showing
        // anything.
        if (!(context instanceof Activity && !((Activity) context).isFinishing()) && !(context instanceof Application)) {
            return;
        }

        ToastHelper globalToast = new ToastHelper(context);
        Toast toast = globalToast.toast;
        // Inflated with a null parent and then installed with setView, replacing the default view
        // that makeText created.
        View toastView = View.inflate(context, R.layout.layout_text_toast, null);
        toastView.setBackgroundResource(R.drawable.bg_toast_view);
        TextView toastTextView = toastView.findViewById(R.id.toast_tv);
        toastTextView.setTextColor(Color.WHITE);
        toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toastTextView.setText(message);
        // Minimum width 144dp and 20dp padding on every side; gravity stays CENTER from the
        // constructor.
        toastTextView.setMinWidth(DensityUtil.dpToPx(context, 144f));

        int padding = DensityUtil.dpToPx(context, 20f);
        toastTextView.setPadding(padding, padding, padding, padding);
        toast.setView(toastView);
        toast.setDuration(duration);
        globalToast.show();
    }

    /**
     * Same text styling with 10dp padding, but it keeps the layout's own background and places the
     * toast at the bottom, offset 90dp up from the edge.
     */
    public static void showBottomToast(Context context, String message, int duration) {
        L.i(TAG, "showBottomToast : " + message);

        if (!(context instanceof Activity && !((Activity) context).isFinishing()) && !(context instanceof Application)) {
            return;
        }

        ToastHelper globalToast = new ToastHelper(context);
        Toast toast = globalToast.toast;
        View toastView = View.inflate(context, R.layout.layout_text_toast, null);
        TextView toastTextView = toastView.findViewById(R.id.toast_tv);
        toastTextView.setTextColor(Color.WHITE);
        toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toastTextView.setText(message);
        toastTextView.setMinWidth(DensityUtil.dpToPx(context, 144f));

        int padding = DensityUtil.dpToPx(context, 10f);
        toastTextView.setPadding(padding, padding, padding, padding);
        toast.setView(toastView);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dpToPx(context, 90f));
        globalToast.show();
    }

    /**
     * Same as showBottomToast, but it applies bg_bottom_toast as the background and logs with the
     * same message prefix.
     */
    public static void showBottomBgToast(Context context, String message, int duration) {
        L.i(TAG, "showBottomToast : " + message);

        if (!(context instanceof Activity && !((Activity) context).isFinishing()) && !(context instanceof Application)) {
            return;
        }

        ToastHelper globalToast = new ToastHelper(context);
        Toast toast = globalToast.toast;
        View toastView = View.inflate(context, R.layout.layout_text_toast, null);
        toastView.setBackgroundResource(R.drawable.bg_bottom_toast);
        TextView toastTextView = toastView.findViewById(R.id.toast_tv);
        toastTextView.setTextColor(Color.WHITE);
        toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toastTextView.setText(message);
        toastTextView.setMinWidth(DensityUtil.dpToPx(context, 144f));

        int padding = DensityUtil.dpToPx(context, 10f);
        toastTextView.setPadding(padding, padding, padding, padding);
        toast.setView(toastView);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dpToPx(context, 90f));
        globalToast.show();
    }

    public static void showIconToast(Context context, @DrawableRes int iconRes, @StringRes int resId, int duration) {
        String message = context.getString(resId);
        showIconToast(context, iconRes, message, duration);
    }

    /**
     * Unlike the other static methods, it does not check the context and leaves the text styling
     * to the layout; gravity stays CENTER from the constructor.
     */
    public static void showIconToast(Context context, @DrawableRes int iconRes, String message, int duration) {

        ToastHelper globalToast = new ToastHelper(context);
        Toast toast = globalToast.toast;
        View toastView = View.inflate(context, R.layout.layout_icon_ext_toast, null);
        TextView toastTextView = toastView.findViewById(R.id.toast_message_tv);
        ImageView iconView = toastView.findViewById(R.id.toast_icon_iv);
        iconView.setImageResource(iconRes);
        toastTextView.setText(message);
        toast.setDuration(duration);
        toast.setView(toastView);
        toast.show();
    }

}
