package vulture.module.network;

import com.valvirex.shared.call.NetworkState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the states NetstateChangeReceiver reads to the registered listeners.
 */
public class NetworkStateDispatcher {
    private static final NetworkStateDispatcher INSTANCE = new NetworkStateDispatcher();

    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();

    private NetworkStateDispatcher() {
    }

    public static NetworkStateDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(NetworkStateListener listener) {
        listeners.add(listener);
    }

    public void unregister(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(NetworkState networkState) {
        for (NetworkStateListener listener : listeners) {
            listener.onNetworkStateChanged(networkState);
        }
    }
}
