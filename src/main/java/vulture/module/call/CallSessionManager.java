package vulture.module.call;

import android.log.L;

import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls CallModuleProcessor knows. A session exists from prepare (dial-out) or invitation until
 * its call is disconnected or dropped. The ongoing session is the connected one; a session still
 * ringing or dialing is in call but not ongoing.
 */
public class CallSessionManager {
    private static final String TAG = "CallSessionManager";

    private final List<CallSession> sessions = new ArrayList<>();
    private ArrayList<SDKLayoutInfo> layoutInfos;

    public synchronized CallSession createCallSession(int callIndex, CallMode callMode, boolean dialOut) {
        dropCallSession(callIndex);
        CallSession session = new CallSession(callIndex, callMode, dialOut);
        session.setCallState(CallState.CALL_STATE_IDLE);
        sessions.add(session);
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
            if (s.getCallState() == CallState.CALL_STATE_CONNECTED) {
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
    }

    /**
     * A disconnected call leaves the list; an index with no session is ignored.
     */
    public synchronized void updateCallState(int callIndex, String meetingNumber, CallState state) {
        CallSession s = getCallSession(callIndex);
        if (s == null) {
            return;
        }
        if (state == CallState.CALL_STATE_DISCONNECTED) {
            sessions.remove(s);
            return;
        }
        s.setCallState(state);
        if (meetingNumber != null) {
            s.setMeetingNumber(meetingNumber);
        }
    }

    /**
     * The engine replaced oldCallIndex by newCallIndex: the session goes on under the new index.
     */
    public synchronized void updateCallIndex(int newCallIndex, int oldCallIndex) {
        CallSession s = getCallSession(oldCallIndex);
        if (s != null) {
            s.setCallIndex(newCallIndex);
        }
    }

    public synchronized void setLayoutInfo(ArrayList<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
    }

    public synchronized boolean hasConnectedCall() {
        return getOnGoingSession() != null;
    }

    public synchronized boolean isInCall() {
        return !sessions.isEmpty();
    }

    public synchronized void printInfo() {
        for (CallSession s : sessions) {
            L.i(TAG, s.toString());
        }
        L.i(TAG, "sessions:" + sessions.size() + ", layouts:" + (layoutInfos == null ? 0 : layoutInfos.size()));
    }
}
