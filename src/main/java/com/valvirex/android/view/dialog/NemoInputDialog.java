/*
 * A text-entry dialog with a title, optional explanatory text, a hint and an optional length
 * limit, which hands the typed text to an InputCallback when sure is pressed. Every factory
 * overload ends in the eight-argument newInstanceWithPrompt, which packs the values into
 * arguments. The overridden setArguments copies them into fields that onCreateDialog reads. The
 * callback lives only in a field, so a dialog the system recreates has none and its sure button
 * reports nothing.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.utils.NemoAlertDialogBuilder;

public class NemoInputDialog extends DialogFragment {

	public static interface InputCallback {
		void onCallback(String content);
	}

	public static final String FLAG="dialog_input";

	private int titleResource;
	private int contentResource;
	private TextView contentText;
	private int inputType;
	private String initText;
	private String promptText;
	private EditText messageText;
	private InputCallback callback;
	private int messageTextMaxLength;

	public static DialogFragment newInstance(FragmentManager fragmentManager, InputCallback callback,String initText, int titleResource,
											 int contentResource, int inputType) {
		// A max length of -1 means no limit, because only a positive value installs a
		// LengthFilter.
		return newInstanceWithPrompt(fragmentManager,callback, initText, null, titleResource, contentResource, inputType,-1);
	}

	public static DialogFragment newInstance(FragmentManager fragmentManager, InputCallback callback,String initText, int titleResource,
												int contentResource, int inputType, int messageTextMaxLength) {
		return newInstanceWithPrompt(fragmentManager, callback, initText, null, titleResource, contentResource, inputType, messageTextMaxLength);
	}

	public static DialogFragment newInstanceWithPrompt(FragmentManager fragmentManager,
		InputCallback callback,String initText,String promptText, int titleResource, int contentResource, int inputType) {
		return newInstanceWithPrompt(fragmentManager, callback, initText, promptText, titleResource, contentResource, inputType,-1);
	}

	public static DialogFragment newInstanceWithPrompt(FragmentManager fragmentManager,
	   InputCallback callback,String initText,String promptText, int titleResource, int contentResource, int inputType, int maxLength) {

		// Replaces any dialog with the same tag and adds a back stack entry, so only one input
		// dialog shows at a time.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag(FLAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		NemoInputDialog dialog = new NemoInputDialog();
		Bundle args = new Bundle();
		args.putInt("titleResource", titleResource);
		args.putInt("contentResource", contentResource);
		args.putString("initText",initText);
		args.putString("promptText", promptText);
		args.putInt("inputType", inputType);
		args.putInt("inputTextMaxLength", maxLength);
		dialog.setArguments(args);
		dialog.show(ft, FLAG);
		// Setting the callback after show() is enough, because it is read only when sure is
		// clicked.
		dialog.setCallback(callback);
		return dialog;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Missing keys read as 0 or null, and a 0 content resource hides the content text.
		titleResource = args.getInt("titleResource");
		contentResource = args.getInt("contentResource");
		initText = args.getString("initText");
		inputType = args.getInt("inputType");
		promptText = args.getString("promptText");
		messageTextMaxLength = args.getInt("inputTextMaxLength");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View dialogView = factory.inflate(R.layout.dialog_input, null);
		((TextView) dialogView.findViewById(R.id.title_text))
				.setText(getResources().getString(titleResource));
		messageText = ((EditText)dialogView.findViewById(R.id.input_dialog_text));
		contentText = ((TextView)dialogView.findViewById(R.id.input_dialog_prompt_content));
		if(contentResource > 0){
			contentText.setText(contentResource);
			contentText.setVisibility(View.VISIBLE);
		}else{
			contentText.setVisibility(View.GONE);
		}
		messageText.setInputType(inputType);
		messageText.setText(initText);
		messageText.setHint(promptText);
		// Puts the cursor after the initial text. Example: "abc" places it at index 3.
		if(initText != null && initText.length()>0){
			messageText.setSelection(initText.length());
		}
		// The filter is installed after setText, so an initial text longer than the limit is kept,
		// while typed input is cut. Example: with a limit of 20, the 21st character is refused.
		if (messageTextMaxLength>0) {
			InputFilter[] filters = {new InputFilter.LengthFilter(messageTextMaxLength)};
			messageText.setFilters(filters);
		}
		Dialog dialog = new NemoAlertDialogBuilder(getActivity())
				.setView(dialogView)
				.setPositiveButton(R.string.sure, (positiveDialog, which) -> {
					if(callback!=null){
						callback.onCallback(messageText.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, (negativeDialog, which) -> {

				}).create();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks for the soft keyboard as soon as the window appears. The dialog exists by this
		// callback, so getDialog() returns it.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void setCallback(InputCallback callback) {
		this.callback = callback;
	}
}
