package com.valvirex.android.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.valvirex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteShareBottomSheetDialogTest {

    @Test
    public void aTappedChannelIsReportedInGridOrderAfterARemovedOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        InviteShareBottomSheetDialog dialog = new InviteShareBottomSheetDialog(activity);
        List<InviteShareBottomSheetDialog.InviteType> chosen = new ArrayList<>();
        dialog.setOnInviteEvent(new InviteShareBottomSheetDialog.onInviteEvent() {
            @Override
            public void onInviteChose(InviteShareBottomSheetDialog.InviteType type) {
                chosen.add(type);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.removeInviteType(InviteShareBottomSheetDialog.InviteType.SMS);
        dialog.show();

        GridView grid = dialog.findViewById(R.id.gv_share_types);
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);

        assertEquals(1, chosen.size());
        assertEquals(InviteShareBottomSheetDialog.InviteType.DD, chosen.get(0));
        assertFalse(dialog.isShowing());
    }
}
