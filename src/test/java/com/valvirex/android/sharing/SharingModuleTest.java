package com.valvirex.android.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import vulture.module.ModuleManager;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

@RunWith(RobolectricTestRunner.class)
public class SharingModuleTest {
    private final MockWebServer board = new MockWebServer();
    private final BlockingQueue<String> boardGot = new LinkedBlockingQueue<>();
    private final List<Message> ui = new CopyOnWriteArrayList<>();
    private final CountDownLatch boardClosed = new CountDownLatch(1);

    @After
    public void tearDown() throws Exception {
        board.shutdown();
    }

    @Test
    public void aStartedWhiteboardOpensItsSocketAndBringsThePageListToTheUi() throws Exception {
        board.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                boardGot.add(text.trim());
                if (text.contains("\"type\":6")) {
                    webSocket.send("{\"type\":7,\"p\":[\"page-1\"],\"c\":0}");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // the board answers the app's close, as a server does
                boardClosed.countDown();
                webSocket.close(code, null);
            }
        }));
        board.start();

        ModuleManager modules = new ModuleManager();
        modules.addModule(new Module() {
            @Override
            public ModuleTag getModuleTag() {
                return ModuleTag.ACTIVITY_PROXY_MODULE;
            }

            @Override
            public void setContainer(ModuleContainer container) {
            }

            @Override
            public void onMessage(ModuleTag from, Message msg) {
                ui.add(Message.obtain(msg));
            }

            @Override
            public void destroy() {
            }
        });
        SharingModule sharing = new SharingModule(RuntimeEnvironment.getApplication());
        modules.addModule(sharing);

        sharing.enableWhiteBoard(true);
        Message start = Message.obtain();
        start.what = 3046;
        Bundle data = new Bundle();
        data.putString("whiteboardData", "{\"action\":\"start\",\"url\":\"ws://127.0.0.1:" + board.getPort()
                + "/sharing/board?id=1\"}");
        start.setData(data);
        modules.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.SHARING_MODULE, start);

        assertEquals("{\"type\":6}", boardGot.poll(5, TimeUnit.SECONDS));
        assertEquals("{\"type\":3}", boardGot.poll(5, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 5000;
        while (ui.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(15002, ui.get(0).what);
        assertEquals(15001, ui.get(1).what);
        assertTrue(((String) ui.get(1).obj).contains("page-1"));
        modules.destroy();
        // the service gone, the board's socket is closed
        assertTrue("the board never heard the socket close", boardClosed.await(5, TimeUnit.SECONDS));
    }
}
