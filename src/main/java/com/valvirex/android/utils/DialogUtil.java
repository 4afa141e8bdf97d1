/*
 * Builds and shows the app's modal dialogs: a sign prompt with a countdown, a result notice, a
 * phone-dial prompt, a screen-share permission explainer, an answer-publish confirmation and a
 * one-time mute-settings tip. showSignDialog, showResultDialog, showPhoneGoMeetingDialog and
 * showAnswerResultDialog each call closeDialog first and then store their new Dialog in the shared
 * static field, so a new one replaces whatever was showing. The sign and result dialogs also
 * replace the shared countdown timer, which closeDialog cancels. Each dialog is shown first, and
 * then its window is sized, positioned and given a layout before views are looked up from it.
 * Button taps are reported through DialogCallBack or ClickCallBack.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.utils.ScreenSharePreference;
import android.utils.VersionUtil;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.business.actions.WarppedSettingActivity;
import com.valvirex.android.business.CountDownManager;
import com.valvirex.android.preferences.AppConfigPreference;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.common.util.ScreenUtil;
import com.jalrovik.common.widget.dialog.DoubleButtonDialog;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.util.version.AppVersionStore;

import java.text.ParseException;
import java.util.Locale;

/**
 * Dialog Utils.
 * <p/>
 */

public class DialogUtil {

    private static final String TAG = "DialogUtil";
    /**
     * Holds the dialog from the four methods that call closeDialog. Click listeners read this
     * field when the tap happens, so they act on whichever dialog is stored at that moment.
     */
    private static Dialog dialog = null;
    /**
     * Shared timer. showSignDialog and showResultDialog each overwrite it, and closeDialog cancels
     * it before dismissing the dialog.
     */
    private static CountDownManager countDownManager;

    /**
     * Shows a sign dialog that back and outside touches cannot close. It has an optional countdown
     * row of leftTimeMis seconds. The sure button cancels the timer, dismisses and calls callBack.
     * The close icon cancels the timer, dismisses and calls close. leftMin is HTML text for the
     * time row.
     */
    public static void showSignDialog(final Activity context, int leftTimeResId, String title, String description, String leftMin, int leftTimeMis, int sureBtnText, final DialogCallBack dialogCallBack) {
        // Stops any earlier dialog and timer before both static fields are overwritten below.
        closeDialog();
        dialog = new Dialog(context, R.style.SignDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog is shown before its window attributes and content view are set, so the sizes
        // below are applied to the live window.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.dpToPx(280);
        // Height depends on whether the countdown row is shown: 150dp without it and 170dp with
        // it.
        if (leftTimeMis <= 0) {
            lp.height = DensityUtil.dpToPx(150);
        } else {
            lp.height = DensityUtil.dpToPx(170);
        }
        String language = Locale.getDefault().getLanguage();
        // In an English locale these heights are replaced by 170dp and 182dp. For example, English
        // with leftTimeMis 30 gives 182dp.
        if (!TextUtils.isEmpty(language) && language.equals("en")) {
            if (leftTimeMis <= 0) {
                lp.height = DensityUtil.dpToPx(170);
            } else {
                lp.height = DensityUtil.dpToPx(182);
            }

        }

        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_alert_sign);
        ImageView closeIcon = window.findViewById(R.id.icon_close);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the timer before dismissing so it does not keep running behind a closed
                // dialog.
                if (countDownManager != null) {
                    countDownManager.timerCancel();
                }
                dialog.dismiss();
                if (dialogCallBack != null) {
                    dialogCallBack.close();
                }
            }
        });

        TextView dialogTitle = (TextView) window.findViewById(R.id.title);
        if (dialogTitle != null) {
            dialogTitle.setText(title);
        }
        final TextView sign_time_left = (TextView) window.findViewById(R.id.sign_time_left);

        TextView content = (TextView) window.findViewById(R.id.content);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        // With no countdown, the time row is hidden and the content gets a 16dp top margin.
        // Otherwise the row is shown and the content sits 1dp under it.
        if (leftTimeMis <= 0) {
            sign_time_left.setVisibility(View.GONE);
            params.topMargin = DensityUtil.dpToPx(16);
            content.setLayoutParams(params);
        } else {
            params.topMargin = DensityUtil.dpToPx(1);
            content.setLayoutParams(params);
            sign_time_left.setVisibility(View.VISIBLE);
        }
        // The FROM_HTML_MODE_COMPACT overload exists only from API 24. Older versions use the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sign_time_left.setText(Html.fromHtml(leftMin, Html.FROM_HTML_MODE_COMPACT));
        } else {
            sign_time_left.setText(Html.fromHtml(leftMin));
        }
        if (content != null) {
            content.setText(description);
        }

        final Button sureButton = (Button) window.findViewById(R.id.btn_sure);
        sureButton.setText(sureBtnText);
        // Seconds become milliseconds, so 60 becomes 60000. The timer gets the time row and
        // leftTimeResId, and it is started in every case, including when leftTimeMis is zero or
        // less.
        countDownManager = new CountDownManager(sign_time_left, leftTimeResId, leftTimeMis * 1000);
        countDownManager.timerStart();

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownManager != null) {
                    countDownManager.timerCancel();
                }
                dialog.dismiss();
                // The button is disabled right after the dismiss, so a repeated tap does not run
                // callBack again.
                sureButton.setEnabled(false);
                if(dialogCallBack!=null){
                    dialogCallBack.callBack();
                }
            }
        });

        // Consumes the back key so it cannot close the dialog. Other keys go to the default
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Shows a result dialog that only its sure button closes. leftMin is formatted as HH:mm:ss
     * into template and rendered as HTML. It then starts a 5-second timer with empty callbacks in
     * the shared timer field.
     */
    public static void showResultDialog(Activity context, String title, long leftMin, String template, String description) {
        closeDialog();
        dialog = new Dialog(context, R.style.SignDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.dpToPx(280);
        // Height is 150dp when leftMin is zero or less, and 170dp otherwise.
        if (leftMin <= 0) {
            lp.height = DensityUtil.dpToPx(150);
        } else {
            lp.height = DensityUtil.dpToPx(170);
        }
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_alert_sign_result);

        TextView dialogTitle = (TextView) window.findViewById(R.id.title);
        dialogTitle.setText(title);

        TextView sign_time_left = (TextView) window.findViewById(R.id.sign_time_left);
        if (leftMin == 0) {
            sign_time_left.setVisibility(View.GONE);
        } else {
            sign_time_left.setVisibility(View.VISIBLE);
            try {
                // DateUtils.longToString turns leftMin into an HH:mm:ss string that fills
                // template's format specifier. A ParseException is only printed, which leaves the
                // layout's own text in the row.
                sign_time_left.setText(Html.fromHtml(String.format(template, DateUtils.longToString(leftMin, "HH:mm:ss"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        TextView content = (TextView) window.findViewById(R.id.content);
        // An empty or null description keeps the layout's default content text.
        if (!TextUtils.isEmpty(description)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
            } else {
                content.setText(Html.fromHtml(description));
            }
        }

        View sureButton = window.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Returns false for every key, so back goes to the default handling. Because
        // setCancelable(false) was called, back still does not close this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                return false;
            }
        });

        // A 5000 ms timer whose callbacks do nothing. Because it sits in the shared field, the
        // next closeDialog or showSignDialog cancels or replaces it.
        countDownManager = new CountDownManager(5 * 1000, new CountDownManager.CallBack() {
            @Override
            public void countDownTime(long time) {
            }

            @Override
            public void countDownFinish() {
            }
        });
        countDownManager.timerStart();
    }


    /**
     * Shows a cancelable prompt with HTML text. The sure button dismisses it and opens the dialer
     * with "tel:" plus phone. The cancel button only dismisses.
     */
    public static void showPhoneGoMeetingDialog(final Activity context, final String phone, String text) {
        closeDialog();
        dialog = new Dialog(context, R.style.SignDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int screenHight = ScreenUtil.getRealScreenHeight(MobileApplication.getAppContext());
        // Scales against a 1920 px screen height, and lp.height is set in pixels. For example, a
        // 2400 px screen gives scale 1.25 and a height of 2400 - 1125 = 1275 px. A 1920 px screen
        // gives 1020 px.
        float scale = (float) screenHight / 1920;
        lp.width = DensityUtil.dpToPx(320);
        lp.height = (int) (screenHight - 900 * scale);
        // The dialog is pinned to the top of the screen and centred horizontally.
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        L.i("showPhoneGoMeetingDialog  screenHight:" + screenHight + "  lp.height:" + lp.height + "  dentycy:" + ScreenUtil.getDensity() + " scale:" + scale);
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_phone_gomeeting);

        TextView content = (TextView) window.findViewById(R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            content.setText(Html.fromHtml(text));
        }

        // The text can only be rewrapped once the TextView has a measured width. The listener
        // therefore runs after layout and removes itself.
        ViewTreeObserver observer = content.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnTvGlobalLayoutListener(content));

        View sureButton = window.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. FLAG_ACTIVITY_NEW_TASK is set on the intent before starting it.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        View cancleButton = window.findViewById(R.id.btn_cancle);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Passes every key on. Because this dialog is cancelable, back and outside touches dismiss
        // it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return false;
            }
        });

    }

    /**
     * Cancels the shared timer and dismisses the shared dialog if it is showing. Any exception
     * from dismiss is logged and swallowed, so callers always carry on to build the next dialog.
     * The field is not cleared.
     */
    public static void closeDialog() {
        if (countDownManager != null) {
            countDownManager.timerCancel();
        }
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                L.i(TAG, "closeDialog : " + e.getMessage());
            }
        }
    }


    /**
     * Uses a local Dialog instead of the shared field, so closeDialog neither closes it nor is
     * triggered by it. The settings text reports 0 and the now-sharing text reports 1.
     * clickCallBack is called without a null check, so it must not be null.
     */
    public static void showSettingPermissionDialog(final Activity context, final ClickCallBack clickCallBack) {

        final Dialog dialog = new Dialog(context, R.style.PermissionDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.dpToPx(360);
        lp.height = DensityUtil.dpToPx(320);
        lp.gravity = Gravity.CLIP_HORIZONTAL;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_alert_req_permission);

        TextView mSettingViews = window.findViewById(R.id.action_settings);
        mSettingViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clickCallBack.onClickBack(0);
            }
        });
        TextView mSureViews = window.findViewById(R.id.now_sharing);
        TextView mContentTipViews = window.findViewById(R.id.content_tip);
        // Each of the four tip lines is a string resource rendered as HTML.
        mContentTipViews.setText(Html.fromHtml(context.getString(R.string.sharescreen_tips1)));
        TextView mContentTip1Views = window.findViewById(R.id.content_tip1);
        mContentTip1Views.setText(Html.fromHtml(context.getString(R.string.sharescreen_tips2)));
        TextView mContentTip2Views = window.findViewById(R.id.content_tip2);
        mContentTip2Views.setText(Html.fromHtml(context.getString(R.string.sharescreen_tips3)));
        TextView mContentTip3Views = window.findViewById(R.id.content_tip3);
        mContentTip3Views.setText(Html.fromHtml(context.getString(R.string.sharescreen_tips4)));
        mSureViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clickCallBack.onClickBack(1);
            }
        });

        ((CheckBox) window.findViewById(R.id.no_tips_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse of the box: ticking "no tips" saves false, so the tip is not
                // shown again.
                ScreenSharePreference.getInstance().setShowPermissionTip(context,!isChecked);
            }
        });

        // Back is consumed, so only an outside touch can cancel this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // Cancelling only dismisses the dialog. clickCallBack is not called, so the caller hears
        // of neither choice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Shows a publish-answer dialog that back and outside touches cannot close. Height is 170dp in
     * an English locale and 150dp otherwise. Here the callbacks run before the dismiss, unlike in
     * showSignDialog.
     */
    public static void showAnswerResultDialog(Activity context, final DialogCallBack dialogCallBack) {
        closeDialog();
        dialog = new Dialog(context, R.style.SignDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.dpToPx(280);
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language) && language.equals("en")) {
            lp.height = DensityUtil.dpToPx(170);
        } else {
            lp.height = DensityUtil.dpToPx(150);
        }

        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_alert_publish_answer);
        final Button sureButton = window.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button first stops repeated taps from calling callBack more than
                // once before the dismiss.
                sureButton.setEnabled(false);
                if (dialogCallBack != null) {
                    dialogCallBack.callBack();
                }
                dialog.dismiss();
            }
        });
        ImageView closeIcon = window.findViewById(R.id.icon_close);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogCallBack != null) {
                    dialogCallBack.close();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * A one-shot layout listener. Once the TextView has a width, it hard-wraps the text to that
     * width and renders it again as HTML with a coloured span.
     */
    private static class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private TextView mText;

        public OnTvGlobalLayoutListener(TextView text) {
            mText = text;
        }

        @Override
        public void onGlobalLayout() {
            // 防止重复监听
            mText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Works on the text as already rendered, so any markup from the first setText is gone
            // and only the '"' and '@' markers matter.
            String text = autoSplitText(mText);

            if (!TextUtils.isEmpty(text)) {
                // The first double quote opens a coloured font span, and each '@' closes it with a
                // quote. Newlines become <br> because HTML parsing would collapse the inserted
                // breaks. For example, Join "Room 1@ now becomes Join <font color=#44b5ff>"Room
                // 1"</font> now.
                String str = text.replaceFirst("\"", "<font color=#44b5ff>\"");
                str = str.replace("@", "\"</font>");
                str = str.replace("\n", "<br>");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mText.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    mText.setText(Html.fromHtml(str));
                }

            }
        }

        /**
         * 重新解析排版字符串
         *
         * @param tv 需要排版的TextView
         * @return 排版后的字符串
         */
        private String autoSplitText(final TextView tv) {
            String rawText = tv.getText().toString(); // 原始文本
            Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
            float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); // TextView可用宽度

            // 将原始文本按行拆分
            String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
            StringBuilder sbNewText = new StringBuilder();
            for (String rawTextLine : rawTextLines) {
                if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                    // 如果整行宽度在控件可用宽度之内，就不处理了
                    sbNewText.append(rawTextLine);
                } else {
                    // 如果整行宽度超过控件可用宽度，则按字符测"断行"
                    float lineWidth = 0;
                    // Adds up each character's width. When a character overflows, a newline is
                    // added, the width is reset and cnt is stepped back so that character starts
                    // the next line. For example, with a 100px width and 40px characters, the
                    // third character reaches 120, so it moves to a new line.
                    for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                        char ch = rawTextLine.charAt(cnt);
                        lineWidth += tvPaint.measureText(String.valueOf(ch));
                        if (lineWidth <= tvWidth) {
                            sbNewText.append(ch);
                        } else {
                            sbNewText.append("\n");
                            lineWidth = 0;
                            --cnt;
                        }
                    }
                }
                // A newline goes after every source line, to replace the separator that split
                // removed.
                sbNewText.append("\n");
            }

            // 把结尾多余的\n去掉
            if (!rawText.endsWith("\n")) {
                // Drops the final added newline unless the raw text ended with one. For example,
                // "a\nb" is built as "a\nb\n" and returned as "a\nb".
                sbNewText.deleteCharAt(sbNewText.length() - 1);
            }

            return sbNewText.toString();
        }
    }

    /**
     * The selected value is 0 for the settings action and 1 for starting the share in
     * showSettingPermissionDialog.
     */
    public interface ClickCallBack {
        void onClickBack(int selected);
    }

    /**
     * Sets a per-user mute-tip flag when the client version code is higher than the saved one, the
     * user has had a first meeting, and the flag is still unset; the new version code is then
     * saved. The tip is shown whenever the flag is set, and either button clears it. For example,
     * saved 10, current 11, with a meeting: the flag is set, 11 is saved and the tip shows on
     * every call until a button is tapped.
     */
    public static void showFitstMuteSetDialog(final FragmentActivity context, Context ctx) {
        AppVersionStore versionStore = new AppVersionStore(ctx);
        boolean hasMeeting = UserConfigPreferences.getInstance().isUserFirstMeeting(UrlManager.getUserId());
        int currentClientVer = VersionUtil.getVersionCode(ctx);
        boolean isShowDialg = AppConfigPreference.getInstance().isFirstMuteSetting(UrlManager.getUserId());
        L.i(TAG, "currentClientVer: " + currentClientVer + ",lastVerson: " + versionStore.getSavedVersionCode() + ",firstMeeting: " + hasMeeting + ",isShowDialog: " + isShowDialg);
        if (currentClientVer > versionStore.getSavedVersionCode() && hasMeeting && !isShowDialg) {
            AppConfigPreference.getInstance().setFirstMuteSetting(UrlManager.getUserId(), true);
            versionStore.saveVersionCode(currentClientVer);
            // Reads the flag back from the preference instead of assuming the write succeeded.
            isShowDialg = AppConfigPreference.getInstance().isFirstMuteSetting(UrlManager.getUserId());
        }
        if (isShowDialg) {
            DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog.Builder()
                    .setTitle(ctx.getString(R.string.string_dialog_tip_mute))
                    .setContent(Html.fromHtml(ctx.getString(R.string.string_dialog_tip_mute_describe)))
                    .setPrimaryButton(ctx.getString(R.string.string_go_to_setting)).build();
            doubleButtonDialog.setCancelable(false);
            doubleButtonDialog.setListener(new DoubleButtonDialog.OnDialogButtonClickListener() {
                @Override
                public void onPrimaryButtonClicked(Button button) {
                    AppConfigPreference.getInstance().setFirstMuteSetting(UrlManager.getUserId(), false);
                    context.startActivity(new Intent(context, WarppedSettingActivity.class));
                }

                @Override
                public void onSecondButtonClicked(Button button) {
                    AppConfigPreference.getInstance().setFirstMuteSetting(UrlManager.getUserId(), false);
                }
            });
            // showNow commits the fragment synchronously. The checks keep it from being shown when
            // it is already added or visible.
            if (!doubleButtonDialog.isVisible() && !doubleButtonDialog.isAdded()) {
                doubleButtonDialog.showNow(context.getSupportFragmentManager(), "showFitstMuteSetDialog");
            }
        }
    }

    /**
     * callBack is the confirm action and close is the close icon, in the sign and answer-result
     * dialogs.
     */
    public interface DialogCallBack {
        void callBack();

        void close();
    }
}
