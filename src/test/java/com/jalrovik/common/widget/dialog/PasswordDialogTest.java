package com.jalrovik.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrovik.common.widget.gridpassword.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {

    @Test
    public void reportsThePasswordOnlyOnceAllSixDigitsAreTypedThenCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PasswordDialog dialog = new PasswordDialog.PasswordDialogBuilder().setTitle("Meeting password").create();
        List<String> passwords = new ArrayList<>();
        dialog.setListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onCloseClicked(ImageView imageView) {
            }

            @Override
            public void onPassword(String psw) {
                passwords.add(psw);
            }
        });
        dialog.showNow(activity.getSupportFragmentManager(), "password");

        GridPasswordView grid = dialog.getDialog().findViewById(com.jalrovik.common.R.id.dialog_pass_gpv);
        EditText input = (EditText) grid.getChildAt(1);
        input.setText("12345");
        assertTrue(passwords.isEmpty());

        input.setText("1234567");
        ShadowLooper.idleMainLooper();
        assertEquals("the input keeps six digits", "123456", input.getText().toString());
        assertEquals(1, passwords.size());
        assertEquals("123456", passwords.get(0));
        assertFalse(dialog.isAdded());
    }
}
