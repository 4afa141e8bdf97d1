package com.valvirex.android.enterprise;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;

/**
 * After an NC20 terminal joined the enterprise: the terminal's name and, when the enterprise got
 * a cloud meeting room with it ("flag_intent_isShowDialog"), that room's number, size and end
 * date. The button goes on to the main screen.
 */
public class AddNC20EnterpriseActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        String text = getString(R.string.bind_nc20_terminal_enterprise, getIntent().getStringExtra("flag_intent_NC20DisplayName"));
        if (getIntent().getBooleanExtra("flag_intent_isShowDialog", false)) {
            text += "\n" + getString(R.string.nc20_cloud_room, getIntent().getStringExtra("flag_intent_cloudNumber"),
                    String.valueOf(getIntent().getExtras().get("flag_intent_count")), getIntent().getStringExtra("flag_intent_limitTime"));
        }
        textView.setText(text);
        Button doneButton = new Button(this);
        doneButton.setText(R.string.sure);
        doneButton.setOnClickListener(v -> goMainActivity());
        layout.addView(textView);
        layout.addView(doneButton);
        setContentView(layout);
    }
}
