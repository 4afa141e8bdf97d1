package vulture.module.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.PeerType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vulture.module.ModuleManager;
import vulture.module.audio.AudioModule;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.module.call.sdk.CallSdkJni;

/**
 * A far end rings through the engine stand-in; the call module, the audio module and the session
 * rules run as the service's ModuleManager joins them, and what reaches the activity proxy is
 * recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private final BlockingQueue<Message> toUi = new LinkedBlockingQueue<>();
    private ModuleManager modules;
    private CallModule callModule;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        modules = new ModuleManager();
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
        modules.addModule(new AudioModule(context));
        callModule = new CallModule(context);
        modules.addModule(callModule);
    }

    @After
    public void tearDown() {
        modules.destroy();
    }

    @Test
    public void answeredCallConnectsOffersASecondCallerAndEndsOnHangUp() throws Exception {
        int callIndex = CallSdkJni.ring("10001@SOFT", "Alice");
        assertEquals(callIndex, await(3020).arg1);
        CallInfo callInfo = (CallInfo) await(3002).getData().getSerializable("callInfo");
        assertEquals("10001@SOFT", callInfo.getRemoteURI());
        assertTrue(callModule.isInCall());

        callModule.answerCall(false, callIndex, "10001@SOFT", PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, false);
        assertEquals(CallState.CALL_STATE_CONNECTED, state(awaitState(callIndex)));
        assertEquals(callIndex, callModule.getOngoingSession().getCallIndex());

        // A second caller during a connected call is offered to the screen, not refused.
        int second = CallSdkJni.ring("10002@SOFT", "Bob");
        assertEquals(second, await(3036).getData().getInt("callIndex"));

        callModule.dropCall(callIndex, "STATE:200");
        Message ended = awaitState(callIndex);
        assertEquals(CallState.CALL_STATE_DISCONNECTED, state(ended));
        assertEquals("STATE:200", ended.getData().getString("reason"));
        assertFalse(callModule.isInCall());
    }

    private Message await(int what) throws InterruptedException {
        while (true) {
            Message m = toUi.poll(5, TimeUnit.SECONDS);
            assertNotNull("no message " + what, m);
            if (m.what == what) {
                return m;
            }
        }
    }

    private Message awaitState(int callIndex) throws InterruptedException {
        while (true) {
            Message m = await(3003);
            if (m.getData().getInt("callIndex") == callIndex) {
                return m;
            }
        }
    }

    private static CallState state(Message m) {
        return (CallState) m.getData().getSerializable("state");
    }
}
