package com.valvirex.android.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class NetworkTestingFragmentTest {

    @Test
    public void reachesTheConfiguredServerAndSaysTheNetTestServerIsNotSet() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ServerAddress.setHost("127.0.0.1");
            ServerAddress.setHttpsPort(String.valueOf(server.getLocalPort()));
            ServerAddress.clearNetTestHost();
            UrlManager.resetDefaults();

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            NetworkTestingFragment fragment = new NetworkTestingFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            TextView result = fragment.getView().findViewById(R.id.network_testing_result);
            String running = result.getText().toString();
            for (int i = 0; i < 100 && result.getText().toString().equals(running); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            String text = result.getText().toString();
            assertTrue(text, text.contains("127.0.0.1:" + server.getLocalPort() + ": reachable in"));
            assertTrue(text, text.contains("not set"));
        }
    }
}
