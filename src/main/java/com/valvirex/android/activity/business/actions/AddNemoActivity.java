package com.valvirex.android.activity.business.actions;

import android.app.Activity;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.jalrovik.common.widget.toast.ToastHelper;

/**
 * Adds a nemo by its number: the request goes out for the requester the caller names
 * ("m_requester_id", "m_request_type" userId or deviceId); reply 4109 tells how it went.
 */
public class AddNemoActivity extends BaseMobileActivity {
    private static final String TAG = "AddNemoActivity";

    private EditText numberEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nemo);
        setTitleBar(R.string.bind_nemo);
        numberEdit = (EditText) findViewById(R.id.add_nemo_number);
        Button sendButton = (Button) findViewById(R.id.add_nemo_send);
        sendButton.setOnClickListener(v -> addNemo(numberEdit.getText().toString().trim()));
    }

    private void addNemo(String nemoNumber) {
        if (TextUtils.isEmpty(nemoNumber) || getAIDLService() == null) {
            ToastHelper.showToast(this, R.string.dial_error_null_nemo_number);
            return;
        }
        requestToJoin(this, nemoNumber);
    }

    /**
     * Asks the owner of the nemo with this number to take in the requester the screen's starter names
     * ("m_requester_id", "m_request_type"); the reply is 4109 ({@link #onRequestReply}).
     */
    public static void requestToJoin(BaseMobileActivity screen, String nemoNumber) {
        try {
            screen.getAIDLService().addNemoByNumber(screen.getIntent().getLongExtra("m_requester_id", 0), "", nemoNumber,
                    screen.getIntent().getStringExtra("m_request_type"), null);
        } catch (RemoteException e) {
            L.e(TAG, "addNemoByNumber failed", e);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        onRequestReply(this, msg);
    }

    /** Reply 4109 to {@link #requestToJoin}: sent, the screen says so and closes; refused, it says so. */
    public static void onRequestReply(Activity screen, Message msg) {
        if (msg.what == 4109) {
            if (msg.arg1 == 200) {
                ToastHelper.showToast(screen, R.string.add_nemo_request_sent);
                screen.finish();
            } else {
                ToastHelper.showToast(screen, R.string.bind_nemo_error_unknown);
            }
        }
    }
}
