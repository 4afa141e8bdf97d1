package vulture.module.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.valvirex.android.service.BoundService;
import com.valvirex.shared.call.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import vulture.module.ModuleManager;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.push.PushModule;

@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {

    /** Stands for a module under a tag; keeps what it is sent. */
    static class Recorder implements Module {
        final ModuleTag tag;
        final List<Message> got = new ArrayList<>();

        Recorder(ModuleTag tag) {
            this.tag = tag;
        }

        @Override
        public ModuleTag getModuleTag() {
            return tag;
        }

        @Override
        public void setContainer(ModuleContainer container) {
        }

        @Override
        public void onMessage(ModuleTag from, Message msg) {
            got.add(msg);
        }

        @Override
        public void destroy() {
        }
    }

    @Test
    public void aSwitchToMobileIsBroadcastToEveryModuleAndTheUi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));

        ModuleManager modules = new ModuleManager();
        Recorder proxy = new Recorder(ModuleTag.ACTIVITY_PROXY_MODULE);
        Recorder call = new Recorder(ModuleTag.CALL_MODULE);
        modules.addModule(proxy);
        modules.addModule(call);
        modules.addModule(new NetworkModule(context));

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, call.got.size());
        assertEquals(2000, call.got.get(0).what);
        NetworkState state = (NetworkState) call.got.get(0).obj;
        assertEquals(NetworkState.NetworkType.MOBILE, state.getType());
        assertEquals(NetworkState.MobileNetworkClass.CLASS_4G, state.getMobileNetworkClass());
        assertEquals(2, proxy.got.size());
        assertEquals(2002, proxy.got.get(0).what);
        assertEquals(2000, proxy.got.get(1).what);
    }

    /** A module destroyed with its service hears no later change: only the module of the service started again does. */
    @Test
    public void aDestroyedModuleHearsNoLaterNetworkChange() {
        Context context = RuntimeEnvironment.getApplication();
        ModuleManager stopped = new ModuleManager();
        NetworkModule destroyed = new NetworkModule(context);
        stopped.addModule(destroyed);
        stopped.destroy();

        ModuleManager modules = new ModuleManager();
        Recorder call = new Recorder(ModuleTag.CALL_MODULE);
        modules.addModule(call);
        modules.addModule(new NetworkModule(context));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, call.got.size());
        assertNull(destroyed.getNetworkState());
        modules.destroy();
    }

    /** An active network reported while the push socket is up keeps that socket: what the module sends goes on it. */
    @Test
    public void anActiveNetworkKeepsThePushSocketThatIsUp() throws Exception {
        // Robolectric's device is on its (active) mobile network
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocketListener pushServer = new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString frame) {
                received.add(frame.utf8());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }
        };
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(pushServer));
        server.enqueue(new MockResponse().withWebSocketUpgrade(pushServer));
        server.start();

        ModuleManager modules = new ModuleManager();
        modules.addModule(new NetworkModule(context));
        PushModule push = new PushModule(context, null);
        modules.addModule(push);
        Message start = Message.obtain();
        start.what = 4000;
        start.obj = URI.create("ws://127.0.0.1:" + server.getPort() + "/push");
        modules.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.PUSH_MODULE, start);
        BoundService.until(push::isConnected);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Message text = Message.obtain();
        text.what = 1005;
        text.obj = "hello";
        modules.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.PUSH_MODULE, text);
        BoundService.until(() -> received.contains("hello"));
        assertEquals(1, server.getRequestCount());
        assertTrue(push.isConnected());

        Message stop = Message.obtain();
        stop.what = 4002;
        modules.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.PUSH_MODULE, stop);
        shadowOf(Looper.getMainLooper()).idle();
        modules.destroy();
        server.shutdown();
    }
}
