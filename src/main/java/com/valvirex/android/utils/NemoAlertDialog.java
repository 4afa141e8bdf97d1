/*
 * A DialogFragment that shows HTML-formatted content with one confirm button. Static factories
 * remove any fragment already tagged FLAG and add the new one in the same transaction. Arguments
 * travel in a Bundle, and the setArguments override copies them into fields so onCreateDialog can
 * read them. A nonzero rootid selects a caller-supplied layout; otherwise the default dialog_alert
 * layout is used. Back presses and outside touches are blocked, so the user closes the dialog with
 * the confirm button.
 */
package com.valvirex.android.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * <p/>
 * 帮助类。用于弹出通知弹窗
 */
public class NemoAlertDialog extends DialogFragment {

    private String content;

    /**
     * This is a string resource id, not text. It is applied only on the custom-layout path; the
     * default layout keeps its own button label.
     */
    private int okButtonText;
    /**
     * This tag is how the factories find the previously added dialog, so each new dialog replaces
     * the old one under this tag instead of stacking on it.
     */
    public static final String FLAG = "dialog_prompt";
    private TextView contentText;
    /**
     * 0 means the default layout; any other value is inflated as a layout resource id.
     */
    private int rootid = 0;
    /**
     * This is set only by the five-argument showPopDialog. It is shown only when the custom layout
     * contains R.id.title, and it stays null otherwise.
     */
    private String title;

    /**
     * Uses the no-arg constructor, so this dialog always gets the default layout.
     * commitAllowingStateLoss lets the transaction run even after the activity saved its state,
     * but the change is then not kept across a restore.
     */
    public static DialogFragment newInstance(FragmentManager fm, String content, int okButtonText) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        NemoAlertDialog dialogFragment = new NemoAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("okButtonText", okButtonText);
        dialogFragment.setArguments(bundle);
        ft.add(dialogFragment, FLAG);
        ft.commitAllowingStateLoss();
        return dialogFragment;
    }

    /**
     * The framework re-creates fragments through this public no-arg constructor.
     */
    public NemoAlertDialog(){

    }

    @SuppressLint("ValidFragment")
    public NemoAlertDialog(int toolbarId) {
        this.rootid = toolbarId;
    }


    /**
     * Works like newInstance but with a caller layout; title stays null because no "title" key is
     * written.
     */
    public static DialogFragment showPopDialog(FragmentManager fm, int toolbarId, String content, int okButtonText) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        NemoAlertDialog dialogFragment = new NemoAlertDialog(toolbarId);
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("okButtonText", okButtonText);
        dialogFragment.setArguments(bundle);
        ft.add(dialogFragment, FLAG);
        ft.commitAllowingStateLoss();
        return dialogFragment;
    }

    /**
     * Same as the four-argument form, plus a title for layouts that contain R.id.title.
     */
    public static DialogFragment showPopDialog(FragmentManager fm, int toolbarId, String title, String content, int okButtonText) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        NemoAlertDialog dialogFragment = new NemoAlertDialog(toolbarId);
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("okButtonText", okButtonText);
        bundle.putString("title", title);
        dialogFragment.setArguments(bundle);
        ft.add(dialogFragment, FLAG);
        ft.commitAllowingStateLoss();
        return dialogFragment;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        content = args.getString("content");
        okButtonText = args.getInt("okButtonText");
        title = args.getString("title");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        View view;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (rootid != 0) {
            view = inflater.inflate(rootid, null);
            // The title view is optional in a custom layout, but btn_sure is required there;
            // without it the next lookup returns null and setText throws.
            TextView titleText = (TextView) view.findViewById(R.id.title);
            if (titleText != null) {
                titleText.setText(title);
            }
            Button okButton = (Button) view.findViewById(R.id.btn_sure);
            // setText(int) resolves okButtonText as a resource, so on this path it must be a valid
            // string id.
            okButton.setText(okButtonText);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            dialog = new NemoAlertDialogBuilder(getActivity(), 3).setView(view).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Returning true consumes the back key; other keys return false and keep their normal
            // handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //拦截返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // The default layout must contain btn_sure, and its label comes from the layout
            // itself.
            view = inflater.inflate(R.layout.dialog_alert, null);
            View okButton = view.findViewById(R.id.btn_sure);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            dialog = new NemoAlertDialogBuilder(getActivity(), 3).setView(view).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //拦截返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        // Both layouts must contain input_dialog_prompt_content. The content is rendered as HTML,
        // so tags in it are interpreted rather than shown as text.
        contentText = (TextView) view.findViewById(R.id.input_dialog_prompt_content);
        contentText.setText(Html.fromHtml(content));
        // The overload with a mode flag exists from API 24; older versions use the single-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            contentText.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            contentText.setText(Html.fromHtml(content));
        }
        // Removes the platform title area, so only a title inside the inflated layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface DialogCallback {

        public void onButtonClicked();

    }

}
