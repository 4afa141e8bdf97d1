package vulture.module.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.valvirex.shared.call.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import vulture.module.ModuleManager;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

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
}
