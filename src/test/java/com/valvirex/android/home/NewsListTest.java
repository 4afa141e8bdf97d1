package com.valvirex.android.home;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.enterprise.MessageNewsActivity;
import com.valvirex.android.service.BoundService;
import com.valvirex.stub.server.MeetingCloudServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News the cloud published while the user was away: the messages screen fetches it from the cloud's list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NewsListTest {
    private MeetingCloudServer cloud;
    private BoundService service;

    @Before
    public void setUp() throws Exception {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        // published before the user is connected: no push brings it
        cloud.publishNews("Holiday hours", "Support closes at noon", "https://127.0.0.1:" + cloud.getPort() + "/pages/news-2");
        service = BoundService.loggedIn(cloud, "13900000031", "Rui");
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        cloud.shutdown();
    }

    @Test
    public void newsPublishedWhileAwayIsListedOnTheMessagesScreen() throws Exception {
        MainActivity main = HomeGridTest.openMain();
        // in front from the start (it drops the cloud's answer while it is not)
        MessageNewsActivity list = PushMessagesTest.openMessages(main);
        RecyclerView rows = list.findViewById(R.id.message_recycle);
        BoundService.until(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 4000);
            return PushMessagesTest.shows(rows, "Holiday hours");
        });
    }
}
