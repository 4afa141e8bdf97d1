package com.jalrovik.app.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * The service licence: its title and text with accept and reject buttons. It cannot be cancelled;
 * either button closes it, then tells the listener.
 */
public class LicenseDialog extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ACCEPT = "accept";
    private static final String KEY_REJECT = "reject";

    private LicenseClickListener listener;

    public interface LicenseClickListener {
        void onAccept(Button button);

        void onReject(Button button);
    }

    public static LicenseDialog show(FragmentManager manager, String title, String content, String accept,
                                     String reject, LicenseClickListener listener, String tag) {
        LicenseDialog dialog = new LicenseDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_ACCEPT, accept);
        args.putString(KEY_REJECT, reject);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.setCancelable(false);
        manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        return dialog;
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
        TextView contentView = view.findViewById(R.id.dialog_content_tv);
        contentView.setText(args.getString(KEY_CONTENT));
        contentView.setMaxLines(12);
        contentView.setMovementMethod(new ScrollingMovementMethod());
        Button acceptButton = view.findViewById(R.id.dialog_primary_button);
        Button rejectButton = view.findViewById(R.id.dialog_second_button);
        acceptButton.setText(args.getString(KEY_ACCEPT));
        rejectButton.setText(args.getString(KEY_REJECT));
        acceptButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onAccept(acceptButton);
            }
        });
        rejectButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onReject(rejectButton);
            }
        });
    }
}
