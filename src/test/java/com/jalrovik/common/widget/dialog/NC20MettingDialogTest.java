package com.jalrovik.common.widget.dialog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NC20MettingDialogTest {

    @Test
    public void showDialogShowsThePrimaryButtonWithItsTextAndItsTapReachesTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Button> clicked = new ArrayList<>();
        NC20MettingDialog.showDialog(activity.getSupportFragmentManager(), "Device", "In a meeting", "Join",
                new NC20MettingDialog.NC20ClickListener() {
                    @Override
                    public void onPrimaryButtonClicked(Button button) {
                        clicked.add(button);
                    }

                    @Override
                    public void onCloseButtonClicked(ImageView imageView) {
                    }
                }, "nc20");
        ShadowLooper.idleMainLooper();

        NC20MettingDialog dialog = (NC20MettingDialog) activity.getSupportFragmentManager().findFragmentByTag("nc20");
        Button primary = dialog.getDialog().findViewById(com.jalrovik.common.R.id.dialog_primary_button);
        assertEquals(View.VISIBLE, primary.getVisibility());
        assertEquals("Join", primary.getText().toString());
        primary.performClick();
        assertEquals(1, clicked.size());
    }
}
