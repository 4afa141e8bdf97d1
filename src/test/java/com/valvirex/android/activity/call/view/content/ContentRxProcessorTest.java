package com.valvirex.android.activity.call.view.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.jalrovik.net.manager.RestManager;
import com.sun.net.httpserver.HttpServer;
import com.valvirex.json.JsonHelper;
import com.valvirex.shared.call.ContentStateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Receiving shared content: the processor polls a content server on 127.0.0.1 for zipped frames,
 * puts a full frame's slices and then a frame with one changed slice together, and hands the
 * whole picture to its listener; content of another type is reported and no longer polled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContentRxProcessorTest {

    private HttpServer server;
    private ContentRxProcessor processor;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /** What the listener heard: a picture (Bitmap[][]) or UNKNOWN_TYPE. */
    private final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    private static final String UNKNOWN_TYPE = "unknown type";
    private byte[] full;
    private byte[] delta;

    @Before
    public void setUp() throws IOException {
        RestManager.getInstance().init2(RuntimeEnvironment.getApplication());
        full = frameZip("frames", "{\"seq\":1,\"origin_seq\":-1,\"rows\":2,\"cols\":2,\"slices\":["
                + "{\"name\":\"0_0.jpg\",\"row\":0,\"col\":0},{\"name\":\"0_1.jpg\",\"row\":0,\"col\":1},"
                + "{\"name\":\"1_0.jpg\",\"row\":1,\"col\":0},{\"name\":\"1_1.jpg\",\"row\":1,\"col\":1}]}",
                "0_0.jpg", "0_1.jpg", "1_0.jpg", "1_1.jpg");
        delta = frameZip("frames", "{\"seq\":2,\"origin_seq\":1,\"rows\":2,\"cols\":2,\"slices\":["
                + "{\"name\":\"n_0_1.jpg\",\"row\":0,\"col\":1}]}", "n_0_1.jpg");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the app's REST client puts its api path before the content path and signs the query
        server.createContext("/api/rest/v3/en/content_server/v1/getcontent", exchange -> {
            String query = exchange.getRequestURI().getQuery().replaceAll("&sign=.*", "");
            queries.add(query + " key=" + exchange.getRequestHeaders().getFirst("SignKey"));
            byte[] body = query.endsWith("origin_seq=-1") ? full : query.endsWith("origin_seq=1") ? delta : new byte[0];
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        processor = new ContentRxProcessor(new ContentRxProcessor.CRXListener() {
            @Override
            public void onContentTypeUnkown() {
                heard.add(UNKNOWN_TYPE);
            }

            @Override
            public void onContentBitmapReady(ContentFrame frame, Bitmap[][] matrix) {
                Bitmap[][] copy = new Bitmap[matrix.length][];
                for (int i = 0; i < matrix.length; i++) {
                    copy[i] = matrix[i].clone();
                }
                heard.add(copy);
            }
        });
    }

    @After
    public void tearDown() {
        processor.destroy();
        server.stop(0);
    }

    /** A zip as the content server sends it: metadata.txt (the type and the frame metadata) and the named JPEG slices, each 8 wide, the n_ ones 4 high. */
    private static byte[] frameZip(String type, String frameMetadata, String... slices) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("metadata.txt"));
            Map<String, String> metadata = new HashMap<>();
            metadata.put("type", type);
            metadata.put("content", frameMetadata);
            zip.write(JsonHelper.toJson(metadata).getBytes("UTF-8"));
            for (String name : slices) {
                zip.putNextEntry(new ZipEntry(name));
                ImageIO.write(new BufferedImage(8, name.startsWith("n_") ? 4 : 8, BufferedImage.TYPE_INT_RGB), "jpg", zip);
            }
        }
        return bytes.toByteArray();
    }

    private Object next() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the processor's thread waits 300 ms between downloads on the clock the main looper moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Object event = heard.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("nothing heard; requests " + queries);
    }

    private void receive() {
        processor.setUserId(77);
        processor.setCRXState(JsonHelper.fromJson("{\"state\":\"CONTENT_STATE_RECEIVING\",\"key\":\"sig\",\"resourceId\":\"res9\","
                + "\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "\"}", ContentStateInfo.class));
    }

    @Test
    public void receivedSlicesArePutTogetherAndUpdatedByTheNextFrame() throws Exception {
        receive();

        Bitmap[][] first = (Bitmap[][]) next();
        assertEquals("res_id=res9&user_id=77&platform=android&origin_seq=-1 key=sig", queries.get(0));
        assertEquals(2, first.length);
        assertEquals(8, first[0][1].getHeight());

        Bitmap[][] second = (Bitmap[][]) next();
        assertEquals("res_id=res9&user_id=77&platform=android&origin_seq=1 key=sig", queries.get(1));
        assertEquals(4, second[0][1].getHeight());
        assertSame(first[0][0], second[0][0]);
        assertSame(first[1][0], second[1][0]);
        assertSame(first[1][1], second[1][1]);
        assertNotNull(second[1][1]);
    }

    /** Receiving stops and starts again while a request is still out: its late answer (a one-slice picture) is not shown. */
    @Test
    public void theAnswerToARequestFromBeforeARestartIsDropped() throws Exception {
        byte[] single = frameZip("frames", "{\"seq\":1,\"origin_seq\":-1,\"rows\":1,\"cols\":1,\"slices\":["
                + "{\"name\":\"0_0.jpg\",\"row\":0,\"col\":0}]}", "0_0.jpg");
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, single.length);
            exchange.getResponseBody().write(single);
            exchange.close();
        });
        slow.start();
        try {
            processor.setUserId(77);
            processor.setCRXState(JsonHelper.fromJson("{\"state\":\"CONTENT_STATE_RECEIVING\",\"key\":\"sig\",\"resourceId\":\"res8\","
                    + "\"url\":\"http://127.0.0.1:" + slow.getAddress().getPort() + "\"}", ContentStateInfo.class));
            while (!asked.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            processor.setCRXState(JsonHelper.fromJson("{\"state\":\"CONTENT_STATE_IDLE\"}", ContentStateInfo.class));
            receive();
            assertEquals(2, ((Bitmap[][]) next()).length);
            answer.countDown();
            for (int i = 0; i < 4; i++) {
                assertEquals(2, ((Bitmap[][]) next()).length);
            }
        } finally {
            answer.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void contentOtherThanFramesIsReportedAndNoLongerPolled() throws Exception {
        full = frameZip("doc", "{}");
        receive();

        assertEquals(UNKNOWN_TYPE, next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        assertEquals(1, queries.size());
    }
}
