package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valvirex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "en")
public class CountryCodeActivityTest {

    private static void waitForItems(RecyclerView list, int count) throws InterruptedException {
        // The codes are read on an io thread and handed to the main looper.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void listsCodesByLetterSearchesAndReturnsThePickedCode() throws Exception {
        CountryCodeActivity activity = Robolectric.buildActivity(CountryCodeActivity.class).setup().get();
        RecyclerView countries = (RecyclerView) activity.findViewById(R.id.country_recycler_view);
        // Six countries of the bundled list under the letters C, G, H, J and U.
        waitForItems(countries, 11);
        assertEquals(View.GONE, activity.findViewById(R.id.reload_button).getVisibility());

        EditText search = (EditText) activity.findViewById(R.id.search_edit);
        search.setText("united");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.search_recycler_view);
        waitForItems(results, 3);

        countries.measure(0, 0);
        countries.layout(0, 0, 480, 1600);
        countries.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("86", shadowOf(activity).getResultIntent().getStringExtra(CountryCodeActivity.PARAM_KEY));
    }
}
