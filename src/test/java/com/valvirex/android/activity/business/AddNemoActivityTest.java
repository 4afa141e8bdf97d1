package com.valvirex.android.activity.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.FakeServiceBinding;
import com.valvirex.android.activity.business.actions.AddNemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AddNemoActivityTest {

    @Test
    public void aNemoNumberIsRequestedForTheRequesterAndTheScreenClosesOnceSent() throws Exception {
        List<Object[]> requests = new ArrayList<>();
        Messenger[] client = new Messenger[1];
        FakeServiceBinding.bind((proxy, method, args) -> {
            if (method.getName().equals("registerCallback")) {
                client[0] = (Messenger) args[0];
            } else if (method.getName().equals("addNemoByNumber")) {
                requests.add(args);
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNemoActivity.class)
                .putExtra("m_requester_id", 42L).putExtra("m_request_type", "userId");
        AddNemoActivity activity = Robolectric.buildActivity(AddNemoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.add_nemo_number)).setText("600123");
        activity.findViewById(R.id.add_nemo_send).performClick();
        assertArrayEquals(new Object[]{42L, "", "600123", "userId", null}, requests.get(0));

        client[0].send(Message.obtain(null, 4109, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        client[0].send(Message.obtain(null, 4109, 200, 0, "600123"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
