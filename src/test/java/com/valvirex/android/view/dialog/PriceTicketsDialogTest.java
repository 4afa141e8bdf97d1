package com.valvirex.android.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.net.bean.TicketsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriceTicketsDialogTest {

    @Test
    public void showsTheTicketListInPlaceOfTheTextAndReportsTheButtonOnceDismissed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TicketsBean.ReceiveLastItemListBean item = new TicketsBean.ReceiveLastItemListBean();
        item.setScope("fix_cloud_meeting_room");
        item.setAmount(300);
        List<TicketsBean.ReceiveLastItemListBean> tickets = new ArrayList<>();
        tickets.add(item);
        List<String> clicks = new ArrayList<>();
        PriceTicketsDialog dialog = new PriceTicketsDialog.Builder()
                .setTitle("Meeting voucher")
                .setButtonText("Use now")
                .setIsShowList(true)
                .setTicketList(tickets)
                .setCallback(new PriceTicketsDialog.OnDialogCallback() {
                    @Override
                    public void onButtonClicked(Button bt) {
                        clicks.add("button");
                    }

                    @Override
                    public void onCloseClicked(ImageView img) {
                        clicks.add("close");
                    }
                })
                .build();
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "tickets").commitNow();

        View root = dialog.getView();
        assertEquals("Meeting voucher", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.tv_content).getVisibility());
        RecyclerView list = root.findViewById(R.id.recycle_describe);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());

        root.findViewById(R.id.bt_tickets).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.size());
        assertEquals("button", clicks.get(0));
        assertFalse(dialog.isAdded());
    }
}
