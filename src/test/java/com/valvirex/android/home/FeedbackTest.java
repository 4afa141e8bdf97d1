package com.valvirex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.FeedbackActivity;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.android.service.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback from the settings screen: the text goes to the cloud's log server with the app's logs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FeedbackTest {
    @Rule
    public final CloudRule rule = new CloudRule("13900000005", "Lena");

    @Test
    public void feedbackIsUploadedWithTheLogs() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.setting_layout_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText text = feedback.findViewById(R.id.FeedbackEditText);
        assertFalse("nothing typed: nothing to send", feedback.findViewById(R.id.send_feedback_bt).isEnabled());
        text.setText(" bad audio\n");
        assertTrue(feedback.findViewById(R.id.send_feedback_bt).isEnabled());
        // the title bar on top, the text and Send under it
        assertTrue(BoundService.drawnAbove(feedback.findViewById(R.id.toolbar), text));
        BoundService.tapWhereDrawn(feedback.findViewById(R.id.send_feedback_bt));
        assertEquals(feedback.getString(R.string.feedback_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
        assertTrue(feedback.isFinishing());

        List<JsonObject> uploads = rule.cloud.logUploads();
        for (int i = 0; i < 500 && uploads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            uploads = rule.cloud.logUploads();
        }
        JsonObject upload = uploads.get(0);
        assertEquals("bad_audio", upload.get("comments").getAsString());
        assertEquals("userSubmit", upload.get("dataType").getAsString());
        assertEquals(rule.service.user.getUserProfile().getId(), upload.get("uploader").getAsLong());
        assertTrue(Integer.parseInt(upload.get("file").getAsString()) > 0);
    }
}
