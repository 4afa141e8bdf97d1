package com.valvirex.android.view.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * A prompt with a title, a text and one or two buttons. The second button shows only when its
 * text resource is a real id (0 and -1 mean none). Each button closes the prompt, then runs its
 * callback when there is one.
 */
public class NemoPromptDialog extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";
    private static final String KEY_PRIMARY_RES = "primaryRes";
    private static final String KEY_SECOND_RES = "secondRes";

    private DialogCallback primaryCallback;
    private DialogCallback secondCallback;

    public interface DialogCallback {
        void onButtonClicked();
    }

    public static NemoPromptDialog newInstance(FragmentManager manager, DialogCallback primaryCallback,
                                               DialogCallback secondCallback, String title, String text,
                                               int primaryRes, int secondRes) {
        NemoPromptDialog dialog = new NemoPromptDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TEXT, text);
        args.putInt(KEY_PRIMARY_RES, primaryRes);
        args.putInt(KEY_SECOND_RES, secondRes);
        dialog.setArguments(args);
        dialog.primaryCallback = primaryCallback;
        dialog.secondCallback = secondCallback;
        dialog.setCancelable(false);
        manager.beginTransaction().add(dialog, NemoPromptDialog.class.getSimpleName()).commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored prompt has lost its callbacks, so it leaves at once.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_double_button_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.dialog_title_tv)).setText(args.getString(KEY_TITLE));
        ((TextView) view.findViewById(R.id.dialog_content_tv)).setText(args.getString(KEY_TEXT));
        bind(view.findViewById(R.id.dialog_primary_button), args.getInt(KEY_PRIMARY_RES), primaryCallback);
        bind(view.findViewById(R.id.dialog_second_button), args.getInt(KEY_SECOND_RES), secondCallback);
    }

    private void bind(Button button, int textRes, DialogCallback callback) {
        if (textRes <= 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(textRes);
        button.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onButtonClicked();
            }
        });
    }
}
