package vulture.module.call;

import android.log.L;

import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls CallModuleProcessor knows. A session exists from prepare (dial-out) or invitation until
 * its call is disconnected or dropped. The ongoing session is the connected one; a session still
 * ringing or dialing is in call but not ongoing.
 */
public class CallSessionManager {
    private static final String TAG = "CallSessionManager";

    private final List<CallSession> sessions = new ArrayList<>();
    private final Map<Integer, CallState> states = new HashMap<>();
    private final Map<Integer, String> meetingNumbers = new HashMap<>();
    private ArrayList<SDKLayoutInfo> layoutInfos;

    public synchronized CallSession createCallSession(int callIndex, CallMode callMode, boolean dialOut) {
        dropCallSession(callIndex);
        CallSession session = new CallSession();
        session.setCallIndex(callIndex);
        session.setCallMode(callMode);
        session.setDialOut(dialOut);
        sessions.add(session);
        states.put(callIndex, CallState.CALL_STATE_IDLE);
        return session;
    }

    public synchronized CallSession getCallSession(int callIndex) {
        for (CallSession s : sessions) {
            if (s.getCallIndex() == callIndex) {
                return s;
            }
        }
        return null;
    }

    public synchronized CallSession getOnGoingSession() {
        for (CallSession s : sessions) {
            if (states.get(s.getCallIndex()) == CallState.CALL_STATE_CONNECTED) {
                return s;
            }
        }
        return null;
    }

    /**
     * A copy, so callers may drop sessions while they walk it.
     */
    public synchronized List<CallSession> getCallSessionList() {
        return new ArrayList<>(sessions);
    }

    public synchronized void dropCallSession(int callIndex) {
        CallSession s = getCallSession(callIndex);
        if (s != null) {
            sessions.remove(s);
        }
        states.remove(callIndex);
        meetingNumbers.remove(callIndex);
    }

    /**
     * A disconnected call leaves the list; an index with no session is ignored.
     */
    public synchronized void updateCallState(int callIndex, String meetingNumber, CallState state) {
        if (getCallSession(callIndex) == null) {
            return;
        }
        if (state == CallState.CALL_STATE_DISCONNECTED) {
            dropCallSession(callIndex);
            return;
        }
        states.put(callIndex, state);
        if (meetingNumber != null) {
            meetingNumbers.put(callIndex, meetingNumber);
        }
    }

    /**
     * The engine replaced oldCallIndex by newCallIndex: the session and its state move over.
     */
    public synchronized void updateCallIndex(int newCallIndex, int oldCallIndex) {
        CallSession s = getCallSession(oldCallIndex);
        if (s == null) {
            return;
        }
        s.setCallIndex(newCallIndex);
        CallState state = states.remove(oldCallIndex);
        if (state != null) {
            states.put(newCallIndex, state);
        }
        String meetingNumber = meetingNumbers.remove(oldCallIndex);
        if (meetingNumber != null) {
            meetingNumbers.put(newCallIndex, meetingNumber);
        }
    }

    public synchronized void setLayoutInfo(ArrayList<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
    }

    public synchronized boolean hasConnectedCall() {
        return states.containsValue(CallState.CALL_STATE_CONNECTED);
    }

    public synchronized boolean isInCall() {
        return !sessions.isEmpty();
    }

    public synchronized void printInfo() {
        for (CallSession s : sessions) {
            L.i(TAG, "session callIndex:" + s.getCallIndex() + ", dialOut:" + s.isDialOut() + ", accepted:" + s.isAccepted()
                    + ", state:" + states.get(s.getCallIndex()) + ", meeting:" + meetingNumbers.get(s.getCallIndex()));
        }
        L.i(TAG, "sessions:" + sessions.size() + ", layouts:" + (layoutInfos == null ? 0 : layoutInfos.size()));
    }
}
