package com.valvirex.android.service;

import com.valvirex.stub.server.MeetingCloudServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The cloud stand-in started on a free port of 127.0.0.1 and the service bound against it on a connected device, before
 * each test (and its own @Before); after it (and its own @After) the service destroyed, then the cloud shut down.
 */
public class CloudRule extends ExternalResource {
    public MeetingCloudServer cloud;
    public BoundService service;
    private final String phone;
    private final String name;

    /** Bound as {@link BoundService#against} and {@link BoundService#online} leave it: nobody logged in. */
    public CloudRule() {
        this(null, null);
    }

    /** Bound as {@link BoundService#loggedIn} leaves it: this user registered and logged in. */
    public CloudRule(String phone, String name) {
        this.phone = phone;
        this.name = name;
    }

    @Override
    protected void before() throws Throwable {
        cloud = new MeetingCloudServer();
        cloud.start(0);
        if (phone == null) {
            service = BoundService.against(cloud);
            BoundService.online();
        } else {
            service = BoundService.loggedIn(cloud, phone, name);
        }
    }

    @Override
    protected void after() {
        service.destroy();
        try {
            cloud.shutdown();
            BoundService.letLateRepliesLand();
            // the windows the test left open are closed, as the system does with a finished test's process: a thread of
            // this test that answers later finds its views detached, and lays out nothing in the next test's start
            for (android.view.View window : new java.util.ArrayList<>(android.view.WindowManagerGlobal.getInstance().getWindowViews())) {
                android.view.WindowManagerGlobal.getInstance().removeView(window, true);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
