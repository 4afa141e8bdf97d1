package vulture.module.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;

import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.PeerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vulture.module.ModuleManager;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.network.NetworkModule;

/**
 * Dialing needs network, call config and push; the network module reports the network, and with no
 * call config handed over yet the call module refuses the call and says why.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    @Test
    public void dialWithoutCallConfigIsRefusedWithTheReason() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        BlockingQueue<Message> toUi = new LinkedBlockingQueue<>();
        ModuleManager modules = new ModuleManager();
        modules.addModule(new Module() {
            public ModuleTag getModuleTag() {
                return ModuleTag.ACTIVITY_PROXY_MODULE;
            }

            public void setContainer(ModuleContainer container) {
            }

            public void onMessage(ModuleTag from, Message msg) {
                toUi.add(Message.obtain(msg));
            }

            public void destroy() {
            }
        });
        modules.addModule(new NetworkModule(context));
        CallModule callModule = new CallModule(context);
        modules.addModule(callModule);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        callModule.prepareCall(false, "7001@CONFNO", PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo,
                "7001", null, null, "", null, "");
        Message result;
        do {
            result = toUi.poll(5, TimeUnit.SECONDS);
            assertNotNull("no make-call result", result);
        } while (result.what != 3038);
        MakeCallResult makeCallResult = result.getData().getParcelable("prepareCallResult");
        assertFalse(makeCallResult.isSucceed());
        assertEquals(MakeCallResult.FailureType.NO_CALL_CONFIG, makeCallResult.getReason());
        assertFalse(callModule.isInCall());
        modules.destroy();
    }
}
